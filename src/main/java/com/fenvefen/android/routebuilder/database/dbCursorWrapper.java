/*
 * Maps the current cursor row to a RouteGroup, RouteLoc, RoutePt or ApplicationType. Each column
 * is looked up by its dbSchema name, so the query may return its columns in any order. Callers
 * position the cursor before each call. Each method reads only the current row and builds a new
 * object from it.
 */
package com.fenvefen.android.routebuilder.database;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.fenvefen.android.routebuilder.dto.ApplicationType;
import com.fenvefen.android.routebuilder.dto.RouteGroup;
import com.fenvefen.android.routebuilder.dto.RouteLoc;
import com.fenvefen.android.routebuilder.dto.RoutePt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads the current row back into the dto that dbPlant's ContentValues wrote it from.
 */
public class dbCursorWrapper extends CursorWrapper {

    public dbCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    public RouteGroup getRouteGroup() {
        RouteGroup rg = new RouteGroup();
        // GROUP_ID is carried over so that the object MainActivity edits and passes back to
        // updateRouteGroupRec still names the row it came from.
        rg.setGROUP_ID(getInt(getColumnIndex(dbSchema.ROUTE_GROUP.Cols.GROUP_ID)));
        rg.setGROUP_NAME(getString(getColumnIndex(dbSchema.ROUTE_GROUP.Cols.GROUP_NAME)));
        rg.setGROUP_PLANT_NAME_TEXT(getString(getColumnIndex(dbSchema.ROUTE_GROUP.Cols.GROUP_PLANT_NAME_TEXT)));
        rg.setGROUP_COMMENT(getString(getColumnIndex(dbSchema.ROUTE_GROUP.Cols.GROUP_COMMENT)));
        rg.setAPP_TYPE_ID(getInt(getColumnIndex(dbSchema.ROUTE_GROUP.Cols.APP_TYPE_ID)));
        rg.setGROUP_FORMAT(getString(getColumnIndex(dbSchema.ROUTE_GROUP.Cols.GROUP_FORMAT)));
        return rg;
    }

    public RouteLoc getRouteLoc() {
        RouteLoc rl = new RouteLoc();
        rl.setLoc_ID(getInt(getColumnIndex(dbSchema.ROUTE_LOC.Cols.LOC_ID)));
        rl.setLOC_IDX(getInt(getColumnIndex(dbSchema.ROUTE_LOC.Cols.LOC_IDX)));
        // LOC_GROUP_ID is read with getString, so the RouteLoc holds it as text, for example "1",
        // although the column is INTEGER.
        rl.setLOC_GROUP_ID(getString(getColumnIndex(dbSchema.ROUTE_LOC.Cols.LOC_GROUP_ID)));
        rl.setLOC_NAME(getString(getColumnIndex(dbSchema.ROUTE_LOC.Cols.LOC_NAME)));
        rl.setLOC_COMMENT(getString(getColumnIndex(dbSchema.ROUTE_LOC.Cols.LOC_COMMENT)));
        rl.setLOC_PIC_FN(getString(getColumnIndex(dbSchema.ROUTE_LOC.Cols.LOC_PIC_FN)));
        // LOC_MARKER is read as text, while PT_MARKER below is read with getInt, matching their
        // column types.
        rl.setLOC_MARKER(getString(getColumnIndex(dbSchema.ROUTE_LOC.Cols.LOC_MARKER)));
        rl.setLOC_X(getInt(getColumnIndex(dbSchema.ROUTE_LOC.Cols.LOC_X)));
        rl.setLOC_Y(getInt(getColumnIndex(dbSchema.ROUTE_LOC.Cols.LOC_Y)));
        return rl;
    }

    public RoutePt getRoutePt() {
        RoutePt rt = new RoutePt();
        rt.setPT_ID(getInt(getColumnIndex(dbSchema.ROUTE_PT.Cols.PT_ID)));
        rt.setPT_IDX(getInt(getColumnIndex(dbSchema.ROUTE_PT.Cols.PT_IDX)));
        // PT_LOC_ID is read as text, so it equals Integer.toString of the owning location's id,
        // which DataLayerTest checks.
        rt.setPT_LOC_ID(getString(getColumnIndex(dbSchema.ROUTE_PT.Cols.PT_LOC_ID)));
        rt.setPT_NAME(getString(getColumnIndex(dbSchema.ROUTE_PT.Cols.PT_NAME)));
        rt.setPT_COMMENT(getString(getColumnIndex(dbSchema.ROUTE_PT.Cols.PT_COMMENT)));
        rt.setPT_PIC_FN(getString(getColumnIndex(dbSchema.ROUTE_PT.Cols.PT_PIC_FN)));
        rt.setPT_MARKER(getInt(getColumnIndex(dbSchema.ROUTE_PT.Cols.PT_MARKER)));
        rt.setPT_X(getInt(getColumnIndex(dbSchema.ROUTE_PT.Cols.PT_X)));
        rt.setPT_Y(getInt(getColumnIndex(dbSchema.ROUTE_PT.Cols.PT_Y)));
        return rt;
    }

    /**
     * CREATED and UPDATED are stored in ApplicationType's "yyyy-MM-dd HH:mm:ss" form; a date that
     * does not parse stays null.
     */
    public ApplicationType getApplicationType() {
        // A new SimpleDateFormat is made per call because the class is not thread-safe. The
        // pattern must match the one the rows were written with, or the dates come back unset.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        ApplicationType at = new ApplicationType();
        at.setAPP_TYPE_ID(getInt(getColumnIndex(dbSchema.APPLICATION_TYPE.Cols.APP_TYPE_ID)));
        at.setDESC(getString(getColumnIndex(dbSchema.APPLICATION_TYPE.Cols.DESC)));
        // Both dates share one try block. If CREATED fails to parse, UPDATED is not set either and
        // the exception is only printed, but the id and DESC are still returned.
        try {
            at.setCREATED(dateFormat.parse(getString(getColumnIndex(dbSchema.APPLICATION_TYPE.Cols.CREATED))));
            at.setUPDATED(dateFormat.parse(getString(getColumnIndex(dbSchema.APPLICATION_TYPE.Cols.UPDATED))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return at;
    }
}
