/*
 * Handles the reply to a payment-status query made for QrPayPollTask. On error, or when status
 * equals "0", it cancels the activity's polling timer and closes the activity. In the "0" case it
 * first checks whether a session exists. If so, it builds a PayResult from the
 * PayResult.TRADE_SUCCESS template with the order fields filled in and hands it to the session.
 * Any other status leaves the timer running.
 */
package com.zenbevio.activity;

import android.content.Context;

import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.model.PayResult;
import com.zenbevio.task.SuccessQrcodeTask;

import org.json.JSONException;
import org.json.JSONObject;

/** 支付结果回调：成功时组装支付结果回调给外部并关闭页面。 */
class PayResultHandler extends SuccessQrcodeTask {
    final QrPayPollTask parent;

    PayResultHandler(QrPayPollTask outer, Context context) {
        super(context);
        this.parent = outer;
    }

    public void onError(JSONObject result, String code, String message)
    {
        // The base error handling runs first, then polling stops and the screen closes.
        super.onError(result, code, message);
        this.parent.activity.timer.cancel();
        this.parent.activity.finish();
    }

    public void onPayResult(String status, String oidGoodOrder, String dtFinish, String typePay,
            String posId, String typeOrder)
    {
        if(status.equals("0"))
        {
            if(this.parent.activity.session != null)
            {
                JSONObject temp = null;
                try {
                    temp = new JSONObject(PayResult.TRADE_SUCCESS);
                    // The template keeps a nested "json" string; it is parsed, filled here, and
                    // put back as an object under the same key.
                    JSONObject json = new JSONObject(temp.optString("json",""));
                    json.put("oid_goodsorder", oidGoodOrder);
                    json.put("dt_finish", dtFinish);
                    // The amount comes from the activity, not from the reply.
                    json.put("price_goods", this.parent.activity.money);
                    json.put("type_pay", typePay);
                    // 只保留终端号的后8位
                    if(!(PrintHelper.isNullOrEmptyString(posId)) && posId.length()>=8)
                    {
                        // Example: a 10-character posId keeps indices 2 through 9; null, empty or
                        // shorter ids take the else branch.
                        json.put("pos_id", posId.substring(posId.length() - 8, posId.length()));
                    }else
                    {
                        json.put("pos_id", "");
                    }

                    json.put("type_order", typeOrder);
                    temp.put("json", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PayResult result = new PayResult(temp.toString());
                // Hands the result to the session before the activity closes.
                this.parent.activity.session.setResult(result);
            }
            this.parent.activity.timer.cancel();
            this.parent.activity.finish();
        }
    }
}
