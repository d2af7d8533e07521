/*
 * Holds one application-type record: an integer id, a description, and created and updated
 * timestamps, with extra getters that render the timestamps as text.
 */
package com.fenvefen.android.routebuilder.dto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ApplicationType
{
    private int APP_TYPE_ID;
    private String DESC;
    private Date CREATED;
    private Date UPDATED;
    public ApplicationType()
    {}

    /* Getters and Setters */

    public int getAPP_TYPE_ID()
    {
        return APP_TYPE_ID;
    }

    public void setAPP_TYPE_ID(int APP_TYPE_ID)
    {
        this.APP_TYPE_ID = APP_TYPE_ID;
    }

    public String getDESC()
    {
        return DESC;
    }

    public void setDESC(String DESC)
    {
        this.DESC = DESC;
    }

    public Date getCREATED()
    {
        return CREATED;
    }

    /**
     * Formats CREATED as "yyyy-MM-dd HH:mm:ss" in the default time zone, with a new formatter per
     * call. CREATED must be set first, because a null date cannot be formatted.
     */
    public String getStrCREATED()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(CREATED);
    }

    public void setCREATED(Date CREATED)
    {
        this.CREATED = CREATED;
    }

    public Date getUPDATED()
    {
        return UPDATED;
    }
    /**
     * Same pattern and rule as getStrCREATED, applied to UPDATED.
     */
    public String getStrUPDATED()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(UPDATED);
    }

    public void setUPDATED(Date UPDATED)
    {
        this.UPDATED = UPDATED;
    }
}
