/*
 * Plain bean for a route group: an int id, a name, plant-name text, a comment, a format string,
 * and an APP_TYPE_ID of the same kind as ApplicationType's id.
 */
package com.fenvefen.android.routebuilder.dto;

public class RouteGroup
{
    private int GROUP_ID;
    private String GROUP_NAME;
    private String GROUP_PLANT_NAME_TEXT;
    private String GROUP_COMMENT;
    private int APP_TYPE_ID;
    private String GROUP_FORMAT;

    /**
     * Leaves the ints at 0 and the Strings at null until the setters fill them, so a freshly built
     * group has no name or comment.
     */
    public  RouteGroup(){}
    public int getGROUP_ID()
    {
        return GROUP_ID;
    }

    public void setGROUP_ID(int GROUP_ID)
    {
        this.GROUP_ID = GROUP_ID;
    }

    public String getGROUP_NAME()
    {
        return GROUP_NAME;
    }

    public void setGROUP_NAME(String GROUP_NAME)
    {
        this.GROUP_NAME = GROUP_NAME;
    }

    public String getGROUP_PLANT_NAME_TEXT()
    {
        return GROUP_PLANT_NAME_TEXT;
    }


    public void setGROUP_PLANT_NAME_TEXT(String GROUP_PLANT_NAME_TEXT)
    {
        this.GROUP_PLANT_NAME_TEXT = GROUP_PLANT_NAME_TEXT;
    }

    public String getGROUP_COMMENT()
    {
        return GROUP_COMMENT;
    }

    public void setGROUP_COMMENT(String GROUP_COMMENT)
    {
        this.GROUP_COMMENT = GROUP_COMMENT;
    }

    public int getAPP_TYPE_ID()
    {
        return APP_TYPE_ID;
    }

    public void setAPP_TYPE_ID(int APP_TYPE_ID)
    {
        this.APP_TYPE_ID = APP_TYPE_ID;
    }

    /**
     * GROUP_FORMAT is stored as free text, and nothing in this class checks its value.
     */
    public String getGROUP_FORMAT() {
        return GROUP_FORMAT;
    }

    public void setGROUP_FORMAT(String GROUP_FORMAT) {
        this.GROUP_FORMAT = GROUP_FORMAT;
    }
}
