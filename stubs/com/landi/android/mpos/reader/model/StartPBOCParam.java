/*
 * Stand-in for the card reader SDK's com.landi.android.mpos.reader.model.StartPBOCParam (an
 * outside library): the IC card trade's settings. This is a stand-in that only keeps them; startPBOC
 * reads which cards they forbid.
 */
package com.landi.android.mpos.reader.model;

/**
 * Keeps an IC card trade's settings in fields that are set one by one; only the authorized amount
 * and the contact and contactless forbid flags can be read back.
 */
public class StartPBOCParam
{
    private byte transactionType;
    private String authorizedAmount;
    private String otherAmount;
    private String date;
    private String time;
    private boolean forbidContactCard;
    private boolean forceOnline;
    private boolean forbidMagicCard;
    private boolean forbidContactlessCard;

    public void setTransactionType(byte transactionType)
    {
        this.transactionType = transactionType;
    }

    public void setAuthorizedAmount(String authorizedAmount)
    {
        this.authorizedAmount = authorizedAmount;
    }

    public String getAuthorizedAmount()
    {
        return authorizedAmount;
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

    public void setForbidContactCard(boolean forbidContactCard)
    {
        this.forbidContactCard = forbidContactCard;
    }

    public boolean isForbidContactCard()
    {
        return forbidContactCard;
    }

    public boolean isForbidContactlessCard()
    {
        return forbidContactlessCard;
    }

    public void setForceOnline(boolean forceOnline)
    {
        this.forceOnline = forceOnline;
    }

    public void setForbidMagicCard(boolean forbidMagicCard)
    {
        this.forbidMagicCard = forbidMagicCard;
    }

    public void setForbidContactlessCard(boolean forbidContactlessCard)
    {
        this.forbidContactlessCard = forbidContactlessCard;
    }
}
