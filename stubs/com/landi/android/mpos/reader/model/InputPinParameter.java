/*
 * Stand-in for the card reader SDK's com.landi.android.mpos.reader.model.InputPinParameter (an
 * outside library): the PIN prompt's timeout, card number and amount. This is a stand-in.
 */
package com.landi.android.mpos.reader.model;

public class InputPinParameter
{
    private long timeout;
    private String cardNO;
    private String amount;

    public void setTimeout(long timeout)
    {
        this.timeout = timeout;
    }

    public void setCardNO(String cardNO)
    {
        this.cardNO = cardNO;
    }

    public String getCardNO()
    {
        return cardNO;
    }

    public void setAmount(String amount)
    {
        this.amount = amount;
    }

    public String getAmount()
    {
        return amount;
    }
}
