/*
 * Stand-in for the card reader SDK's com.landi.mpos.reader.model.MPosQPBOCStartTradeParameter (an
 * outside library): the contactless trade's type, amounts, date and time. This is a stand-in.
 */
package com.landi.mpos.reader.model;

public class MPosQPBOCStartTradeParameter
{
    private byte tradeType;
    private String tradeAmount;
    private String otherAmount;
    private String date;
    private String time;

    public void setTradeType(byte tradeType)
    {
        this.tradeType = tradeType;
    }

    public void setTradeAmount(String tradeAmount)
    {
        this.tradeAmount = tradeAmount;
    }

    public String getTradeAmount()
    {
        return tradeAmount;
    }

    public void setOtherAmount(String otherAmount)
    {
        this.otherAmount = otherAmount;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public void setTime(String time)
    {
        this.time = time;
    }
}
