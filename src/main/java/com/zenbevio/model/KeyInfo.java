/*
 * A plain holder for the sign-in answer's keys, check values and terminal fields; every field
 * starts as an empty string, never null, until it is set.
 */
package com.zenbevio.model;

/**
 * @description: 签到返回的密钥及终端信息
 */
public class KeyInfo {
    public String tpk = "";
    public String pkcv = "";
    public String tak = "";
    public String akcv = "";
    public String tdk = "";
    public String dkcv = "";
    public String traceNum = "";
    public String lotNum = "";
    public String terminalCode = "";
    public String tserialID = "";
    public String merchantCode = "";
    public String resCode = "";
    public String isSubmit = "";
}
