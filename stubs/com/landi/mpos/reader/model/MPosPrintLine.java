/*
 * Stand-in for the card reader SDK's com.landi.mpos.reader.model.MPosPrintLine (an outside
 * library): the base of one slip line, with the alignment and font constants the plug-in uses.
 * This is a stand-in; LandiMPos.printSlip reads each line through printText().
 */
package com.landi.mpos.reader.model;

public abstract class MPosPrintLine
{
    public enum AlignPosition
    {
        LEFT, MID
    }

    public enum Font
    {
        NORMAL, ZOME2X2, ZOME3X3
    }

    protected final AlignPosition align;

    protected MPosPrintLine(AlignPosition align)
    {
        this.align = align;
    }

    /** What the stand-in printer puts on paper for this line (its text; alignment and font are not shown). */
    public abstract String printText();
}
