/*
 * Holds one control token's code, type and settable flag; range is set only by the five-argument
 * constructor and otherwise stays null.
 */
package com.pelvaro.nfuse;

class CitrixToken
{
    public short code;
    public short type;
    public boolean settable;
    public ControlFieldRange range;

    CitrixToken(short newcode, short newtype, boolean newsettability)
    {
        code = newcode;
        type = newtype;
        settable = newsettability;
    }

    CitrixToken(short newcode, short newtype, boolean newsettability,
                long minval, long maxval)
    {
        code = newcode;
        type = newtype;
        settable = newsettability;
        range = new ControlFieldRange(minval, maxval);
    }
}
