/*
 * Carries the values for one preview row: location fields such as Loc_ID and LocationName, point
 * fields such as PT_ID and PT_LOC_ID, a description, and picture flags and locations. All fields
 * are public, and only some of them have accessors.
 */
package com.fenvefen.android.routebuilder.dto;

public class Preview implements Cloneable {
    public int Loc_ID;
    public String RowNum;
    public String LocationName;
    public String PointDescription;
    public boolean IsThereAPicForLocation;
    public String LocationPicLocation;
    public int PT_ID;
    public String PT_LOC_ID;
    public String IsThereAPic;
    public String PicLocation;
    public String PointPicLocation;

    public String getRowNum() {return RowNum;   }

    public void setRowNum(String rowNum) {      RowNum = rowNum;  }

    public String getLocationName() {       return LocationName;    }

    public void setLocationName(String locationName) {
        LocationName = locationName;
    }

    public String getPointDescription() {
        return PointDescription;
    }

    public void setPointDescription(String pointDescription) {
        PointDescription = pointDescription;
    }

    /**
     * This getter and its setter read and write the String field IsThereAPic, not the boolean
     * IsThereAPicForLocation.
     */
    public String getThereAPic() {
        return IsThereAPic;
    }

    public void setThereAPic(String thereAPic) {
        IsThereAPic = thereAPic;
    }

    public String getPicLocation() {
        return PicLocation;
    }

    public void setPicLocation(String picLocation) {
        PicLocation = picLocation;
    }

    /**
     * Object.clone makes a shallow field-by-field copy, so the copy shares the same String
     * instances, which cannot change.
     */
    @Override
    public Object clone() throws CloneNotSupportedException{
        return super.clone();
    }

}
