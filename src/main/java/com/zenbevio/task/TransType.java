package com.zenbevio.task;

/**
 * One constant per payment-server call: the trans code sent in the body and the path appended to
 * the server's base URL. The payment server stand-in (stubs/paystub) reads the same values.
 */
public enum TransType {
    TRANS_INIT_INDEX("1001", "/initIndex.htm"),
    TRANS_CREATE_PAYNO("1002", "/createPayno.htm"),
    TRANS_MACHINE_BIND("1003", "/machineBind.htm"),
    TRANS_MACHINE_UNBIND("1004", "/machineUnbind.htm"),
    TRANS_SIGN_NEW("2001", "/signNew.htm"),
    TRANS_UPDATA_TMK("2002", "/updataTmk.htm"),
    TRANS_VERIFY_TMK("2003", "/verifyTmk.htm"),
    TRANS_AFFIRMTMK_NEW("2004", "/affirmTmkNew.htm"),
    TRANS_USER_CONSUME("3001", "/userConsume.htm"),
    TRANS_PREAUTH("3002", "/preauth.htm"),
    TRANS_QUERY_DETAILS("3003", "/queryDetails.htm"),
    TRANS_NOTIFY_BUSINESS("3004", "/notifyBusiness.htm"),
    TRANS_SUCCESS_QRCODE("3005", "/successQrcode.htm"),
    TRANS_CORRECT("3006", "/correct.htm"),
    TRANS_REPRINT_QUERY("3007", "/reprintQuery.htm");

    public final String transCode;
    public final String urlSuffix;

    TransType(String transCode, String urlSuffix) {
        this.transCode = transCode;
        this.urlSuffix = urlSuffix;
    }
}
