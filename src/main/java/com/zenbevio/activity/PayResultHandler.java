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

    PayResultHandler(QrPayPollTask outer, Context arg1) {
        super(arg1);
        this.parent = outer;
    }

    public void onError(JSONObject arg1, String arg2, String arg3)
    {
        super.onError(arg1, arg2, arg3);
        this.parent.activity.timer.cancel();
        this.parent.activity.finish();
    }

    public void onPayResult(String arg2, String arg3, String arg4, String arg5,
            String arg6, String arg7)
    {
        // Only result code "0" is handled; any other code leaves the timer running and the page
        // open.
        if(arg2.equals("0"))
        {
            if(this.parent.activity.session != null)
            {
                JSONObject temp = null;
                try {
                    // Starts from the TRADE_SUCCESS template, fills its nested "json" object with
                    // order fields and writes it back.
                    temp = new JSONObject(PayResult.TRADE_SUCCESS);
                    JSONObject json = new JSONObject(temp.optString("json",""));
                    json.put("oid_goodsorder", arg3);
                    json.put("dt_finish", arg4);
                    json.put("price_goods", this.parent.activity.money);
                    json.put("type_pay", arg5);
                    // 只保留终端号的后8位
                    if(!(PrintHelper.isNullOrEmptyString(arg6)) && arg6.length()>=8)
                    {
                        // Keeps the last 8 characters: "1234567890" becomes "34567890"; shorter or
                        // empty ids become "".
                        json.put("pos_id", arg6.substring(arg6.length() - 8, arg6.length()));
                    }else
                    {
                        json.put("pos_id", "");
                    }

                    json.put("type_order", arg7);
                    temp.put("json", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PayResult result = new PayResult(temp.toString());
                this.parent.activity.session.setResult(result);
            }
            // The timer is cancelled and the page closed even when no result callback is
            // registered.
            this.parent.activity.timer.cancel();
            this.parent.activity.finish();
        }
    }
}
