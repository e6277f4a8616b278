/*
 * Stand-in for the card reader SDK's com.landi.mpos.reader.model.MPosPrintTextLine (an outside
 * library): one line of slip text. This is a stand-in.
 */
package com.landi.mpos.reader.model;

public class MPosPrintTextLine extends MPosPrintLine
{
    private final Font font;
    private final byte attr;
    private final String text;

    public MPosPrintTextLine(AlignPosition align, Font font, byte attr, String text)
    {
        super(align);
        this.font = font;
        this.attr = attr;
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    @Override
    public String printText()
    {
        return text == null ? "" : text;
    }
}
