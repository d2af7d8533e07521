/*
 * Holds one location on a route: id, index, group id, name, comment, picture file name, marker,
 * and integer X/Y coordinates. Most fields are public and also have accessors. LOC_X and LOC_Y are
 * private and can be reached only through their own getters and setters.
 */
package com.fenvefen.android.routebuilder.dto;

public class RouteLoc {
    public int Loc_ID;
    public int LOC_IDX;
    /**
     * Kept as a String, unlike RouteGroup's int GROUP_ID, so comparing the two needs a conversion.
     */
    public String LOC_GROUP_ID;
    public String LOC_NAME;
    public String LOC_COMMENT;
    public String LOC_PIC_FN;
    public String LOC_MARKER;

    /**
     * Unlike the fields above, the coordinates are private and default to 0 until they are set.
     */
    private int LOC_X;
    private int LOC_Y;

    public int getLoc_ID() { return Loc_ID; }

    public void setLoc_ID(int loc_ID) { Loc_ID = loc_ID;   }

    public int getLOC_IDX() {
        return LOC_IDX;
    }

    public void setLOC_IDX(int LOC_IDX) {
        this.LOC_IDX = LOC_IDX;    }

    public String getLOC_GROUP_ID(){
        return LOC_GROUP_ID;
    }

    public void setLOC_GROUP_ID(String LOC_GROUP_ID) {
        this.LOC_GROUP_ID = LOC_GROUP_ID;
    }

    public String getLOC_NAME(){
        return LOC_NAME;
    }

    public void setLOC_NAME(String LOC_NAME) {
        this.LOC_NAME = LOC_NAME;
    }

    public String getLOC_COMMENT(){
        return LOC_COMMENT;
    }

    public void setLOC_COMMENT(String LOC_COMMENT) {
        this.LOC_COMMENT = LOC_COMMENT;
    }

    public String getLOC_PIC_FN(){return LOC_PIC_FN;}

    public void setLOC_PIC_FN(String LOC_PIC_FN){this.LOC_PIC_FN = LOC_PIC_FN;}

    public String getLOC_MARKER(){return LOC_MARKER;}

    public void setLOC_MARKER(String LOC_MARKER){this.LOC_MARKER = LOC_MARKER;}

    public int getLOC_X(){return LOC_X;}

    public void setLOC_X(int LOC_X){this.LOC_X = LOC_X;}

    public int getLOC_Y(){return LOC_Y;}

    public void setLOC_Y(int LOC_Y){this.LOC_Y = LOC_Y;}
}
