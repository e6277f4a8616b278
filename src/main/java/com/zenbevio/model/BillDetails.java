/*
 * A serializable bill record whose public string fields all start empty, so any field the filling
 * code leaves unset reads as "" rather than null when the bill is shown, printed or passed on.
 */
package com.zenbevio.model;

import java.io.Serializable;

/**
 * @description: 交易单据详情
 */
public class BillDetails implements Serializable {
    /**
     * Fixed so that a serialized BillDetails still reads back after compatible changes to its
     * fields.
     */
    private static final long serialVersionUID = 1L;

    public String acqInstitute = "";
    public String authorizeCode = "";
    public String bankAccount = "";
    public String batchNum = "";
    public String cardInstitute = "";
    public String cardValid = "";
    public String dtFinish = "";
    public String lowOrderId = "";
    public String oidGoodsorder = "";
    public String oidTrader = "";
    public String payType = "";
    public String posId = "";
    public String priceGoods = "";
    public String terminalId = "";
    public String tfMerchantId = "";
    public String traderName = "";
    public String upOrderId = "";
    public String userLogin = "";
    public String file = "";
    public String typeOrder = "";
    public String cardType = "";
    public String emvpara = "";
    public String memo = "";
    public String project = "";
    // 真实姓名: set nowhere, so it stays "" and its slip line is left off
    public String realName = "";
}
