/*
 * Fetches the details of one order by goods order id and TLV data, with the transcode also written
 * into the body. The reply's json becomes a BillDetails passed to onDetails. It posts without a
 * SignedOrder, extends BaseAsyncTask directly, and shows a toast for every non-success code.
 */
package com.zenbevio.task;

import android.content.Context;

import com.zenbevio.config.AccountPrefs;
import com.zenbevio.model.BillDetails;
import com.zenbevio.net.ApiRequest;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryDetailsTask extends BaseAsyncTask{

    public QueryDetailsTask(Context context, int stringID) {
        super(context, stringID);
    }

    @Override
    public void onSuccess(JSONObject result) {
        // Created before parsing, but handed to onDetails only if the nested json parses; on
        // failure nothing is reported.
        BillDetails bd = new BillDetails();

        try {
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
            bd.typeOrder = storeJson.optString("type_order", "");
            bd.cardType = storeJson.optString("card_type", "");
            bd.emvpara = storeJson.optString("emvpara", "");
            String memo = storeJson.optString("memo_info", "");
            // memo_info may carry a project after the marker &project:. Without the marker the
            // whole text is the memo and project stays unset.
            if (!memo.contains("&project:"))
                bd.memo = memo;
            else {
                // The -1 limit keeps a trailing empty piece, so mem[1] exists whenever the marker
                // is present. "paid&project:rent" gives memo paid and project rent, and
                // "paid&project:" gives memo paid with an empty project. If the marker appears
                // twice, text after the second one is dropped.
                String []mem = memo.split("&project:", -1);
                bd.memo = mem[0];
                bd.project = mem[1];
            }

            onDetails(bd);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onDetails(BillDetails billDetails) {

    }

    /**
     * Expects two strings, the goods order id and then the TLV data.
     */
    protected JSONObject buildRequest(String... params) {
        String oidGoodsOrder = params[0];
        String tlv = params[1];

        JSONObject reqObj = ApiRequest.buildDeviceParams(context, null);
        try {
            reqObj.put("transcode", TransType.TRANS_QUERY_DETAILS.transCode);
            reqObj.put("oid_goodsorder", oidGoodsOrder);
            reqObj.put("tlv", tlv);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ApiRequest.postJson(reqObj, null, TransType.TRANS_QUERY_DETAILS, AccountPrefs.getToken(context));
    }

    @Override
    protected Object doInBackground(Object... params) {
        return buildRequest(Arrays.copyOf(params, params.length, String[].class));
    }
}
