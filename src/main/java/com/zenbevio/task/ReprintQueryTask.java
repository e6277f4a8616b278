/*
 * Queries a past transaction for reprinting. The SignedOrder given to the constructor supplies the
 * request fields, and the post carries no stored token. The reply's json becomes a BillDetails
 * passed to onRecord, and the string arguments to execute are not read. It reads the same fields
 * as QueryDetailsTask except type_order and card_type, which stay unset here.
 */
package com.zenbevio.task;

import android.content.Context;
import android.text.TextUtils;

import com.zenbevio.config.AccountPrefs;
import com.zenbevio.model.BillDetails;
import com.zenbevio.model.SignedOrder;
import com.zenbevio.net.ApiRequest;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ReprintQueryTask extends BaseAsyncTask{

    SignedOrder request;

    public ReprintQueryTask(Context context, SignedOrder request, int stringID) {
        super(context, stringID);
        this.request = request;
    }

    @Override
    public void onSuccess(JSONObject result) {
        BillDetails bd = new BillDetails();

        try {
            // Any JSONException from this parse, including one from a missing json field, skips
            // onRecord entirely.
            JSONObject storeJson = new JSONObject(result.optString("json", ""));

            bd.acqInstitute = storeJson.optString("acq_institute", "");
            bd.authorizeCode = storeJson.optString("authorize_code", "");
            bd.bankAccount = storeJson.optString("bank_account", "");
            bd.batchNum = storeJson.optString("batch_num", "");
            bd.cardInstitute = storeJson.optString("card_institute", "");
            bd.cardValid = storeJson.optString("card_valid", "");
            bd.dtFinish = storeJson.optString("dt_finish", "");
            bd.lowOrderId = storeJson.optString("low_order_id", "");
            bd.oidGoodsorder = storeJson.optString("oid_goodsorder", "");
            bd.oidTrader = storeJson.optString("oid_trader", "");
            bd.payType = storeJson.optString("pay_type", "");
            bd.posId = storeJson.optString("pos_id", "");
            bd.priceGoods = storeJson.optString("price_goods", "");
            bd.terminalId = storeJson.optString("terminal_id", "");
            bd.tfMerchantId = storeJson.optString("tf_merchant_id", "");
            bd.traderName = storeJson.optString("trader_name", "");
            bd.upOrderId = storeJson.optString("up_order_id", "");
            bd.userLogin = storeJson.optString("user_login", "");
            bd.file = storeJson.optString("file", "");
            bd.emvpara = storeJson.optString("emvpara", "");
            String memo = storeJson.optString("memo_info", "");
            // Splits memo_info at &project: when present. The -1 limit keeps a trailing empty
            // piece so mem[1] exists: "fee&project:" gives memo fee and an empty project, and
            // "a&project:b" gives a and b.
            if (!memo.contains("&project:"))
                bd.memo = memo;
            else {
                String []mem = memo.split("&project:", -1);
                bd.memo = mem[0];
                bd.project = mem[1];
            }

            onRecord(bd);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onRecord(BillDetails billDetails) {

    }

    protected JSONObject buildRequest(String... params) {
        // request must not be null, since rawJson is read from it and a NullPointerException is
        // not caught.
        JSONObject reqObj = ApiRequest.buildDeviceParams(this.context, this.request);
        try {
            JSONObject json = this.request.rawJson;

            if (json != null) {
                for (Iterator iter = json.keys(); iter.hasNext(); ) {
                    String key = (String)iter.next();

                    // Only non-empty values are copied, so empty fields in rawJson never overwrite
                    // the device params; a non-empty value under the same key replaces them.
                    putIfPresent(reqObj, key, json.optString(key, ""));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent with an empty token rather than the one in AccountPrefs.
        return ApiRequest.postJson(reqObj, this.request, TransType.TRANS_REPRINT_QUERY, "");
    }

    private void putIfPresent(JSONObject reqObj, String key, String value) throws JSONException {
        if (!TextUtils.isEmpty(value)) {
            reqObj.put(key, value);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return buildRequest(Arrays.copyOf(params, params.length, String[].class));
    }
}
