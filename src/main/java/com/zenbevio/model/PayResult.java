/*
 * Holds a payment result as JSON text and offers ready-made texts for each outcome code.
 * buildResultJson nests ret_code and ret_msg under a "json" key. The constructor keeps the given
 * text and pulls ret_code and ret_msg from it. toJson re-serializes the kept text, falling back to
 * TRADE_EXCEPTION's text when it does not parse. Only the text goes into a Parcel.
 */
package com.zenbevio.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 支付结果
 */

public class PayResult implements Parcelable {

    public String getResultJson() {
        return resultJson;
    }

    // 交易成功
    public static final String TRADE_SUCCESS = buildResultJson("0000", "交易成功!");

    // 打印成功
    public static final String PRINT_SUCCESS = buildResultJson("0000", "打印成功!");

    // 商户请求签名错误
    public static final String SIGN_ERROR = buildResultJson("1001", "商户请求签名错误!");

    // 支付超时
    public static final String PAY_TIMEOUT = buildResultJson("1002", "支付服务超时，请重新支付!");

    // 打印超时
    public static final String PRINT_TIMEOUT = buildResultJson("2001", "打印服务超时，请重新打印!");

    // 支付中
    public static final String PAY_PROCESSING = buildResultJson("1003", "正在支付中,请稍后!");

    // 请求参数校验错误，%s 为出错的参数
    public static final String PARAM_ERROR_FORMAT = buildResultJson("1004", "商户请求参数校验错误[%s]!");

    // 支付处理失败
    public static final String PAY_FAILED = buildResultJson("1005", "支付处理失败!");

    // 用户中途取消支付操作
    public static final String USER_CANCELLED = buildResultJson("1006", "用户中途取消支付操作!");

    // 交易异常
    public static final String TRADE_EXCEPTION = buildResultJson("9999", "交易异常，请联系客服!");

    /**
     * The format holds one %s inside the message, so fromParamError("price_goods") gives a message
     * ending in [price_goods]!; the argument is inserted into the JSON text as is.
     */
    public static PayResult fromParamError(String error) {
        return new PayResult(String.format(PARAM_ERROR_FORMAT, error));
    }

    private String retCode = "";
    private String retMsg = "";
    private String resultJson = "";

    public PayResult(String resultJson) {
        try {
            JSONObject resultJsonObj = new JSONObject(resultJson);
            this.retCode = resultJsonObj.optString("ret_code", "");
            this.retMsg = resultJsonObj.optString("ret_msg", "");
        } catch (Exception e) {
            new PayResult(TRADE_EXCEPTION);
        }

        this.resultJson = resultJson;
    }

    /**
     * Parsing and re-serializing confirms that the kept text is a JSON object; TRADE_EXCEPTION
     * itself parses, so the fallback returns that constant's text.
     */
    public String toJson() {
        try {
            return new JSONObject(resultJson).toString();
        } catch (Exception e) {
            return new PayResult(TRADE_EXCEPTION).getResultJson();
        }
    }

    /**
     * Example: ("0000", "交易成功!") gives {"json":{"ret_code":"0000","ret_msg":"交易成功!"}}; with
     * non-null string keys the puts do not throw, so the catches only log.
     */
    private static String buildResultJson(String code, String msg) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("ret_code", code);
            resultJson.put("ret_msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject rst = new JSONObject();
        try {
            rst.put("json", resultJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rst.toString();
    }

    /**
     * Returning 0 declares that the flattened data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * retCode and retMsg are not written, so anything reading this Parcel has only the JSON text
     * to rebuild them from.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resultJson);
    }

    public static final Creator CREATOR = new PayResultCreator();
}
