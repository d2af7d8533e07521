/*
 * Serializable record for one point: id, index, location id as a String, name, comment, picture
 * file name, an int marker, X/Y coordinates and a copy flag. Because it is Serializable, it can be
 * placed as-is into a Bundle or Intent extra.
 */
package com.fenvefen.android.routebuilder.dto;

import java.io.Serializable;

public class RoutePt implements Serializable
{
    private int PT_ID;
    private int PT_IDX;
    private String PT_LOC_ID;
    private String PT_NAME;
    private String PT_COMMENT;
    private String PT_PIC_FN;
    /**
     * The marker is an int here, whereas RouteLoc keeps its marker as a String.
     */
    private int PT_MARKER;
    private int PT_X;
    private int PT_Y;
    /**
     * A boxed Boolean, so it starts as null rather than false. Unboxing getbCopy() in a condition
     * before setbCopy has been called throws NullPointerException.
     */
    private Boolean bCopy;

    public int getPT_ID()
    {
        return PT_ID;
    }

    public void setPT_ID(int PT_ID)
    {
        this.PT_ID = PT_ID;
    }

    public int getPT_IDX()
    {
        return PT_IDX;
    }

    public void setPT_IDX(int PT_IDX)
    {
        this.PT_IDX = PT_IDX;
    }

   public String getPT_LOC_ID()
    {
        return PT_LOC_ID;
    }

    public void setPT_LOC_ID(String PT_LOC_ID)
    {
        this.PT_LOC_ID = PT_LOC_ID;
    }

    public String getPT_NAME()
    {
        return PT_NAME;
    }
    public void setPT_NAME(String PT_NAME)
    {
        this.PT_NAME = PT_NAME;
    }

    public String getPT_COMMENT()
    {
        return PT_COMMENT;
    }

    public void setPT_COMMENT(String PT_COMMENT)
    {
        this.PT_COMMENT = PT_COMMENT;
    }

    public String getPT_PIC_FN(){return PT_PIC_FN;}

    public void setPT_PIC_FN(String PT_PIC_FN){this.PT_PIC_FN = PT_PIC_FN;}

    public int getPT_MARKER(){return PT_MARKER;}

    public void setPT_MARKER(int PT_MARKER){this.PT_MARKER = PT_MARKER;}

    public int getPT_X(){return PT_X;}

    public void setPT_X(int PT_X){this.PT_X = PT_X;}

    public int getPT_Y(){return PT_Y;}

    public void setPT_Y(int PT_Y){this.PT_Y = PT_Y;}

    public Boolean getbCopy()
    {
        return bCopy;

    }

    public void setbCopy(Boolean bCopy)
    {
        this.bCopy = bCopy;
    }
}
