/*
 * Adds payment-session handling to BaseAsyncTask. Before the usual success and error dispatch, it
 * copies any non-empty token from the reply into the session's order and into AccountPrefs. It
 * also turns two error codes into PayResult values on the session instead of showing a toast.
 */
package com.zenbevio.task;

import android.content.Context;
import android.text.TextUtils;

import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.config.AccountPrefs;
import com.zenbevio.model.PayResult;
import com.zenbevio.model.PaySession;

import org.json.JSONObject;

public abstract class BasePayTask extends BaseAsyncTask{

    protected PaySession paySession = null;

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
            if (!TextUtils.isEmpty(tokenValue) && paySession != null &&
                    paySession.getOrder() != null) {
                paySession.getOrder().token = tokenValue;
                AccountPrefs.saveToken(context, tokenValue);
            }
        }

        // Runs after the token copy, so onSuccess and onError already see the new token.
        super.handleResponse(result);
    }

    @Override
    public void onError(JSONObject result, String code, String message) {
        // Code 999998 is a timeout, and no toast is shown. A non-empty priceGoods gives
        // PAY_TIMEOUT, otherwise PRINT_TIMEOUT. paySession.getPayData() must not be null here.
        if (code.equals("999998")) {
            if (paySession != null) {
                if (!PrintHelper.isNullOrEmptyString(paySession.getPayData().priceGoods)) {
                    paySession.setResult(new PayResult(PayResult.PAY_TIMEOUT));
                }
                else {
                    paySession.setResult(new PayResult(PayResult.PRINT_TIMEOUT));
                }
            }
        } else if (code.equals("700312")) {
            // Code 700312 stores the whole reply as the result. With no paySession this case and
            // the timeout case are silent, while every other code falls through to the toast.
            if (paySession != null) {
                paySession.setResult(new PayResult(result.toString()));
            }
        } else {
            super.onError(result,code, message);
        }
    }
}
