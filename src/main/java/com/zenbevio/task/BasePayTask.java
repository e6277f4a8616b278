package com.zenbevio.task;

import android.content.Context;
import android.text.TextUtils;

import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.config.AccountPrefs;
import com.zenbevio.model.PayResult;
import com.zenbevio.model.PaySession;

import org.json.JSONObject;

/**
 * Base for payment calls. It refreshes the session token from each response and turns two error
 * codes into PayResult values instead of a toast.
 */
public abstract class BasePayTask extends BaseAsyncTask{

    protected PaySession callback = null;

    public BasePayTask(Context context) {
        super(context);
    }

    public BasePayTask(Context context, int stringID) {
        super(context, stringID);
    }

    @Override
    protected void handleResponse(JSONObject result) {
        if (result != null) {
            String tokenValue = result.optString("token", "");
            if (!TextUtils.isEmpty(tokenValue) && callback != null &&
                    callback.getOrder() != null) {
                callback.getOrder().token = tokenValue;
                AccountPrefs.saveToken(context, tokenValue);
            }
        }

        super.handleResponse(result);
    }

    @Override
    public void onError(JSONObject result, String code, String message) {
        // Code 999998 is a timeout, and no toast is shown. A non-empty priceGoods gives
        // PAY_TIMEOUT, otherwise PRINT_TIMEOUT. callback.getPayData() must not be null here.
        if (code.equals("999998")) {
            if (callback != null) {
                if (!PrintHelper.isNullOrEmptyString(callback.getPayData().priceGoods)) {
                    callback.setResult(new PayResult(PayResult.PAY_TIMEOUT));
                }
                else {
                    callback.setResult(new PayResult(PayResult.PRINT_TIMEOUT));
                }
            }
        } else if (code.equals("700312")) {
            if (callback != null) {
                callback.setResult(new PayResult(result.toString()));
            }
        } else {
            super.onError(result,code, message);
        }
    }
}
