/*
 * Keeps one process-wide handle to a writable SQLite database and offers create, read, update and
 * delete calls for four tables: route groups, route locations, route points and application types.
 * Reads go through two private query helpers that return a dbCursorWrapper. Each public reader
 * walks that cursor from the first row to the last, maps every row to a dto object, closes the
 * cursor and returns a list or a single record. GetPreview, GetPictures and
 * getRouteLocsThatHavePoints combine locations, ordered by LOC_IDX, with their points, ordered by
 * PT_IDX, into flat Preview lists for display.
 */
package com.fenvefen.android.routebuilder.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fenvefen.android.routebuilder.dto.ApplicationType;
import com.fenvefen.android.routebuilder.dto.Preview;
import com.fenvefen.android.routebuilder.dto.RouteGroup;
import com.fenvefen.android.routebuilder.dto.RouteLoc;
import com.fenvefen.android.routebuilder.dto.RoutePt;

import java.util.ArrayList;
import java.util.List;

/**
 * Reached only through get(); the private constructor stops other classes from creating a second
 * instance with its own database handle.
 */
public class dbPlant {
    /**
     * The single instance, created on the first get() call and kept for the life of the process.
     */
    private static dbPlant mydbPlant;
    /**
     * Opened once in the constructor and reused by every method; no method here closes it.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Holds the application context, so the singleton keeps no reference to an Activity passed to
     * get().
     */
    private Context mContext;

    //Singleton accessor
    public static dbPlant get(Context context){
        // Only the first caller's context builds the instance; contexts passed on later calls are
        // ignored.
        if(mydbPlant == null) {
            mydbPlant = new dbPlant(context);
        }
        return mydbPlant;
    }

    private dbPlant(Context context){
        mContext = context.getApplicationContext();
        mDatabase = new dbAdapter(mContext).getWritableDatabase();
    }

    /**
     * Selects every column of TableName with an optional WHERE clause; passing null for both
     * whereClause and whereArgs returns all rows in whatever order SQLite yields them.
     */
    private dbCursorWrapper query(String TableName, String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                TableName,
                null, // null columns to select to select all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                null  // orderBy
                );

        return new dbCursorWrapper(cursor);
    }

    /**
     * Same as the three-argument form plus an ORDER BY clause, such as "LOC_IDX" or "LOC_IDX
     * DESC", which is placed into the SQL as given.
     */
    private dbCursorWrapper query(String TableName, String whereClause, String[] whereArgs, String orderClause) {
        Cursor cursor = mDatabase.query(
                TableName,
                null, // null columns to select to select all columns
                whereClause,
                whereArgs,
                null, // groupBy
                null, // having
                orderClause // orderBy
        );

        return new dbCursorWrapper(cursor);
    }

    /**
     * Builds one numbered Preview row per route point, plus one placeholder row for each location
     * without points, walking locations by LOC_IDX and points by PT_IDX. The location name appears
     * only on a location's first row, and later rows of that location show "------". Example:
     * location A with points P1 and P2, then location B with no points, gives rows 1 A/P1, 2
     * ------/P2 and 3 B/------.
     */
    public List<Preview> GetPreview(){
        Preview p = new Preview();
        Preview p1 = null;

        List<Preview> lp = new ArrayList<Preview>();
        int j;
        // Row numbers run across all locations starting at 1 and do not restart per location.
        int iRowNum = 1;
        int iRoutePtsSize = 0;

        List<RouteLoc> rls = getRouteLocsOrderBy();
        //this try was needed for the clone
        try {
            // If clone throws, the loop stops and the rows added so far are returned.
            for (int i = 0; i < rls.size(); i++) {
                // A new Preview per location clears the fields the previous location left behind.
                p = new Preview();
                p.setLocationName(rls.get(i).getLOC_NAME());
                //Set the ID for it
                p.Loc_ID = rls.get(i).Loc_ID;

                // The location counts as having a picture whenever LOC_PIC_FN is non-null.
                if (rls.get(i).getLOC_PIC_FN() == null) {
                    p.IsThereAPicForLocation = false;
                }
                else {
                    p.IsThereAPicForLocation = true;
                }

                List<RoutePt> routePts = getRoutePointsOrderByPtIdx(rls.get(i).getLoc_ID());
                iRoutePtsSize = routePts.size();

                if (iRoutePtsSize > 0) {
                    // The same p is changed for every point of this location, so each row is added
                    // as a clone; adding p itself would leave every row pointing at one object
                    // that holds the last point's values.
                    for (j = 0; j < iRoutePtsSize; j++) {
                        p.setRowNum(Integer.toString(iRowNum));
                        p.setPointDescription(routePts.get(j).getPT_NAME());
                        //Set the ID for it
                        p.PT_ID = routePts.get(j).getPT_ID();

                        if (routePts.get(j).getPT_PIC_FN() == null) {
                            p.setThereAPic("No");
                        }
                        else {
                            p.setThereAPic("Yes");
                            p.setPicLocation(routePts.get(j).getPT_PIC_FN());
                        }
                        p1 = (Preview) p.clone();
                        lp.add(p1);
                        //Increase the rownum
                        iRowNum = iRowNum + 1;

                        //The first time through, put in the name of the location, then change it
                        //Only do this for the first line
                        p.setLocationName("------");
                    }
                } else {
                    // A location with no points still gets one row, keeping its name and marking
                    // the point and picture as absent.
                    p.setRowNum(Integer.toString(iRowNum));
                    p.setPointDescription("------");
                    p.setThereAPic("No");
                    p1 = (Preview) p.clone();
                    lp.add(p1);
                    iRowNum = iRowNum + 1;
                }
            }
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }
        return lp;
    }

    /**
     * Lists every picture in route order: for each location by LOC_IDX, an entry for its own
     * picture if LOC_PIC_FN is set, then one entry per point, by PT_IDX, whose PT_PIC_FN is set.
     * Locations and points without a picture add nothing, so the list can be shorter than the
     * route or empty. Example: location A with a picture and points P1 (picture) and P2 (none)
     * yields two entries, A's and then P1's.
     */
    public List<Preview> GetPictures(){
        Preview p = new Preview();
        Preview p1 = null;
        Preview p2 = null;

        List<Preview> lp = new ArrayList<Preview>();
        int j;
        int iRoutePtsSize = 0;

        List<RouteLoc> rls = getRouteLocsOrderBy();
        //this try was needed for the clone
        try {
            for (int i = 0; i < rls.size(); i++) {
                //Add the location to the list
                if (rls.get(i).getLOC_PIC_FN() != null) {
                    // Location entries set IsThereAPicForLocation and a location name, while point
                    // entries below set ThereAPic and a point description.
                    p2 = new Preview();
                    p2.IsThereAPicForLocation = true;
                    p2.setLocationName(rls.get(i).getLOC_NAME());
                    p2.setPicLocation(rls.get(i).getLOC_PIC_FN());
                    lp.add(p2);
                }

                List<RoutePt> routePts = getRoutePointsOrderByPtIdx(rls.get(i).getLoc_ID());
                iRoutePtsSize = routePts.size();

                if (iRoutePtsSize > 0) {
                    for (j = 0; j < iRoutePtsSize; j++) {
                        if (routePts.get(j).getPT_PIC_FN() != null) {
                            p = new Preview();
                            p.setThereAPic("Yes");
                            p.setPicLocation(routePts.get(j).getPT_PIC_FN());
                            p.setPointDescription(routePts.get(j).getPT_NAME());
                            // If clone throws, the loop stops and the entries gathered so far are
                            // returned.
                            p1 = (Preview) p.clone();
                            lp.add(p1);
                        }
                    }
                }
            }
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
        }
        return lp;
    }

    //
    // Route Group Methods
    //

    private ContentValues getRouteGroupContentValues(RouteGroup rg, Boolean bUseID){
        // Maps a RouteGroup to column values; bUseID true, as in updates, also writes the _id
        // column, while false, as in inserts, leaves it out so SQLite assigns the key.
        ContentValues values = new ContentValues();

        // bUseID is a boxed Boolean, so a null argument would throw NullPointerException when
        // unboxed here.
        if (bUseID == true){
            values.put(dbSchema.ROUTE_GROUP.Cols.GROUP_ID, rg.getGROUP_ID());
        }

        values.put(dbSchema.ROUTE_GROUP.Cols.GROUP_NAME,rg.getGROUP_NAME());
        values.put(dbSchema.ROUTE_GROUP.Cols.GROUP_PLANT_NAME_TEXT,rg.getGROUP_PLANT_NAME_TEXT());
        values.put(dbSchema.ROUTE_GROUP.Cols.GROUP_COMMENT,rg.getGROUP_COMMENT());
        values.put(dbSchema.ROUTE_GROUP.Cols.APP_TYPE_ID,rg.getAPP_TYPE_ID());
        values.put(dbSchema.ROUTE_GROUP.Cols.GROUP_FORMAT,rg.getGROUP_FORMAT());
        return values;
    }

    public long GetRouteGroupRecCount(){
        // Counts the rows with a COUNT query through DatabaseUtils, without loading them.
        long cnt = DatabaseUtils.queryNumEntries(mDatabase, dbSchema.ROUTE_GROUP.NAME);
        return cnt;
    }

    /**
     * Returns every group in SQLite's default order; an empty table yields an empty list because
     * isAfterLast is true right after moveToFirst on an empty cursor.
     */
    public List<RouteGroup> getRouteGroups(){
        List<RouteGroup> rgs = new ArrayList<RouteGroup>();

         dbCursorWrapper cursor = query(dbSchema.ROUTE_GROUP.NAME,
                null, // whereClause
                null);

        cursor.moveToFirst();

        while(!cursor.isAfterLast()){
            rgs.add(cursor.getRouteGroup());
            cursor.moveToNext();
        }
        cursor.close();
        return rgs;
    }


    /**
     * Looks up a group by _id and returns it, or null when none matches; only the first row read
     * is used.
     */
    public RouteGroup GetRouteGroupRecord(int iPrimary){
        RouteGroup rg = null;

        List<RouteGroup> rgs = new ArrayList<RouteGroup>();

        dbCursorWrapper cursor = query(dbSchema.ROUTE_GROUP.NAME,
                dbSchema.ROUTE_GROUP.Cols.GROUP_ID + " = ?",
                new String[] {Integer.toString(iPrimary)} // If we don't use this, iPrimary would have been an integer;
        );

        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            rgs.add(cursor.getRouteGroup());
            cursor.moveToNext();
        }

        if (rgs.size() > 0){
            rg = rgs.get(0);
        }

        cursor.close();
        return rg;
    }

    public void InsertRouteGroupRec(RouteGroup rg){
        ContentValues values = getRouteGroupContentValues(rg, false);
        // The row id returned by insert is discarded, so the caller gets no key back from this
        // method.
        mDatabase.insert(dbSchema.ROUTE_GROUP.NAME,null,values);
    }

    public void updateRouteGroupRec (RouteGroup rg){
        ContentValues values = getRouteGroupContentValues(rg, true);
        // This is the only update here that catches SQLiteException; a failure is printed to the
        // error stream and not rethrown.
        try {
            // Matches on rg's id and writes the same id back into _id along with the other
            // columns.
            mDatabase.update(dbSchema.ROUTE_GROUP.NAME,
                    values,
                    dbSchema.ROUTE_GROUP.Cols.GROUP_ID + " = ?",
                    new String[]{String.valueOf(rg.getGROUP_ID())}
            );
        }catch(SQLiteException exception){
            exception.printStackTrace();
        }
    }

    public void DeleteRouteGroupRec(int Id){
        mDatabase.delete(dbSchema.ROUTE_GROUP.NAME,
                dbSchema.ROUTE_GROUP.Cols.GROUP_ID + " = ?",
                new String[]{Integer.toString(Id)});
    }

    public void DeleteAllRouteGroupRecords() {
        mDatabase.delete(dbSchema.ROUTE_GROUP.NAME,
                null,null);
        // VACUUM rebuilds the whole database file, not only this table, to give back the space the
        // delete freed.
        mDatabase.execSQL ("VACUUM");
    }

    //
    // Route Location Methods
    //

    private ContentValues getRouteLocContentValues(RouteLoc rl){
        // Maps every column except _id, so the same values serve inserts, where SQLite picks the
        // key, and updates, where the key goes in the WHERE clause.
        ContentValues values = new ContentValues();

        values.put(dbSchema.ROUTE_LOC.Cols.LOC_IDX,rl.getLOC_IDX());
        values.put(dbSchema.ROUTE_LOC.Cols.LOC_GROUP_ID,rl.getLOC_GROUP_ID());
        values.put(dbSchema.ROUTE_LOC.Cols.LOC_NAME,rl.getLOC_NAME());
        values.put(dbSchema.ROUTE_LOC.Cols.LOC_COMMENT,rl.getLOC_COMMENT());
        values.put(dbSchema.ROUTE_LOC.Cols.LOC_PIC_FN,rl.getLOC_PIC_FN());
        values.put(dbSchema.ROUTE_LOC.Cols.LOC_MARKER,rl.getLOC_MARKER());
        values.put(dbSchema.ROUTE_LOC.Cols.LOC_X,rl.getLOC_X());
        values.put(dbSchema.ROUTE_LOC.Cols.LOC_Y,rl.getLOC_Y());

        return values;
    }

    public long GetRouteLocRecCount(){
        long cnt = DatabaseUtils.queryNumEntries(mDatabase, dbSchema.ROUTE_LOC.NAME);
        return cnt;
    }

    /**
     * Returns all locations in SQLite's default order, with no ORDER BY; InsertRouteLocRec takes
     * the last entry of this list.
     */
    public List<RouteLoc> getRouteLocs(){
        List<RouteLoc> rls = new ArrayList<RouteLoc>();

        dbCursorWrapper cursor = query(dbSchema.ROUTE_LOC.NAME,
                null, //whereClause
                null //whereArgs
        );

        cursor.moveToFirst();

        while(!cursor.isAfterLast()){
            rls.add(cursor.getRouteLoc());
            cursor.moveToNext();
        }
        cursor.close();
        return rls;
    }

    /**
     * Returns locations ascending by LOC_IDX, the order GetPreview and GetPictures walk the route
     * in; rows with equal LOC_IDX come back in no set order.
     */
    public List<RouteLoc> getRouteLocsOrderBy(){
        List<RouteLoc> rls = new ArrayList<RouteLoc>();

        dbCursorWrapper cursor = query(dbSchema.ROUTE_LOC.NAME,
                null, //whereClause
                null,
                dbSchema.ROUTE_LOC.Cols.LOC_IDX //orderBy
        );

        cursor.moveToFirst();

        while(!cursor.isAfterLast()){
            rls.add(cursor.getRouteLoc());
            cursor.moveToNext();
        }
        cursor.close();
        return rls;
    }

    /**
     * Same as getRouteLocsOrderBy but descending by LOC_IDX.
     */
    public List<RouteLoc> getRouteLocsOrderDesc(){
        List<RouteLoc> rls = new ArrayList<RouteLoc>();

        dbCursorWrapper cursor = query(dbSchema.ROUTE_LOC.NAME,
                null, //whereClause
                null,
                dbSchema.ROUTE_LOC.Cols.LOC_IDX + " DESC" //orderBy
        );

        cursor.moveToFirst();

        while(!cursor.isAfterLast()){
            rls.add(cursor.getRouteLoc());
            cursor.moveToNext();
        }
        cursor.close();
        return rls;
    }

    /**
     * Returns one Preview per point joined to its location, ordered by location index and then
     * point index. Because the join is an inner join, locations without points produce no row,
     * unlike GetPreview, and every row carries its location name and a row number starting at 1.
     */
    public List<Preview> getRouteLocsThatHavePoints(){
        List<Preview> rls = new ArrayList<Preview>();
        // Both tables have an _id column, so the aliases RouteLocID and RoutePtID give each key
        // its own name for getColumnIndex, while * brings in the remaining columns.
        String sQuery =
                "select route_loc._id as RouteLocID, route_pt._id as RoutePtID, * from route_loc join route_pt on route_loc._id = route_pt.pt_loc_id" +
                 "  order by route_loc.Loc_idx, pt_idx";

        // No selection arguments are needed because the SQL has no parameters.
        Cursor cursor = mDatabase.rawQuery(sQuery,null);

        cursor.moveToFirst();

        Preview p = null;
        int iRowNum = 1;
        while(!cursor.isAfterLast()){
        p = new Preview();
        p.setLocationName(cursor.getString(cursor.getColumnIndex(dbSchema.ROUTE_LOC.Cols.LOC_NAME)));
        p.Loc_ID=cursor.getInt(cursor.getColumnIndex("RouteLocID"));
        p.LocationPicLocation = cursor.getString(cursor.getColumnIndex(dbSchema.ROUTE_LOC.Cols.LOC_PIC_FN));
        p.PT_ID=cursor.getInt(cursor.getColumnIndex("RoutePtID"));
        // PT_LOC_ID is read as a string even though it is joined to the location's integer _id.
        p.PT_LOC_ID = cursor.getString(cursor.getColumnIndex(dbSchema.ROUTE_PT.Cols.PT_LOC_ID));
        p.setPointDescription (cursor.getString(cursor.getColumnIndex(dbSchema.ROUTE_PT.Cols.PT_NAME)));
        p.PointPicLocation = (cursor.getString(cursor.getColumnIndex(dbSchema.ROUTE_PT.Cols.PT_PIC_FN)));
        // The point's picture path is stored both in PointPicLocation and through setPicLocation,
        // and ThereAPic below is derived from the latter.
        p.setPicLocation(cursor.getString(cursor.getColumnIndex(dbSchema.ROUTE_PT.Cols.PT_PIC_FN)));

            if (p.LocationPicLocation == null){
                p.IsThereAPicForLocation = false;
            }
            else {
                p.IsThereAPicForLocation = true;
            }

            if (p.getPicLocation() == null) {
                p.setThereAPic("No");
            }
            else {
                p.setThereAPic("Yes");
            }

        p.setRowNum(Integer.toString(iRowNum));

        rls.add(p);
        iRowNum = iRowNum + 1; // up the rownum
        cursor.moveToNext();
        }
        cursor.close();
        return rls;
    }

    /**
     * Looks up a location by _id and returns it, or null when none matches.
     */
    public RouteLoc GetRouteLocRecord(int iPrimary){
        RouteLoc rl = null;
        List<RouteLoc> rls = new ArrayList<RouteLoc>();

        dbCursorWrapper cursor = query(dbSchema.ROUTE_LOC.NAME,
                                        dbSchema.ROUTE_LOC.Cols.LOC_ID + " = ?",
                                        new String[] {Integer.toString(iPrimary)} // If we don't use this, iPrimary would have been an integer;
                                        );

        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            rls.add(cursor.getRouteLoc());
            cursor.moveToNext();
        }

        if (rls.size() > 0){
            rl = rls.get(0);
        }

        cursor.close();
        return rl;
    }

    /**
     * Inserts rl, then rereads every location with getRouteLocs and returns the last row of that
     * unordered list, which is read back from the database with its _id set. It returns null only
     * when the table is empty after the insert.
     */
    public RouteLoc InsertRouteLocRec(RouteLoc rl){
        ContentValues values = getRouteLocContentValues(rl);
        mDatabase.insert(dbSchema.ROUTE_LOC.NAME,null,values);
        //Get back the primary aka database "_id" that the record has just been created with.
        List<RouteLoc> rls = getRouteLocs();
        RouteLoc routeLoc = null;
        if (rls.size() > 0){
            //Get the last record which is just created
            routeLoc = rls.get(rls.size() - 1);
        }
        return routeLoc;
    }

    public void updateRouteLocRec (RouteLoc rl){
        // Writes every column except _id; rl's Loc_ID picks the row.
        ContentValues values = getRouteLocContentValues(rl);
        mDatabase.update(dbSchema.ROUTE_LOC.NAME,
                values,
                dbSchema.ROUTE_LOC.Cols.LOC_ID + " = ?",
                new String[]{String.valueOf(rl.getLoc_ID())}
        );
    }

    public void DeleteRouteLocRec(int Id){
        mDatabase.delete(dbSchema.ROUTE_LOC.NAME,
                dbSchema.ROUTE_LOC.Cols.LOC_ID + " = ?",
                new String[]{Integer.toString(Id)});
    }

    /**
     * Deletes a location and all of its points, and returns the picture file names they held: the
     * location's picture first, then the point pictures in the order getRoutePtsByRouteLocID
     * returns them. Example: a location with picture L and points whose pictures are null and Q
     * gives [L, Q]. Points are deleted one at a time by _id before the location row.
     */
    public List<String> DeleteRouteLocRecAndPoints(RouteLoc rl){
        int i = 0;
        //Step 1: Get all the points by iFK
        List<RoutePt> rps = null;
        List<String> retList = new ArrayList<String>();

        rps = getRoutePtsByRouteLocID(rl.getLoc_ID());
        if (rl.getLOC_PIC_FN() != null){
            retList.add(rl.getLOC_PIC_FN());
        }

        if (rps.size() > 0){
            for(i=0; i < rps.size(); i++){
                //Add the picture file name to the string
                    if (rps.get(i).getPT_PIC_FN() != null) {
                        retList.add(rps.get(i).getPT_PIC_FN());
                    }

                    //Delete this record
                    DeleteRoutePtRec(rps.get(i).getPT_ID());
            }
        }

        //Delete the location record
        mDatabase.delete(dbSchema.ROUTE_LOC.NAME,
                dbSchema.ROUTE_LOC.Cols.LOC_ID + " = ?",
                new String[]{Integer.toString(rl.getLoc_ID())});
        return retList;
    }

    public void DeleteAllRouteLocRecords() {
        mDatabase.delete(dbSchema.ROUTE_LOC.NAME,
                null,null);
        mDatabase.execSQL ("VACUUM");
    }

    //
    // Route Point Methods
    //

    private ContentValues getRoutePtContentValues(RoutePt rt){
        // Maps every column except _id, serving both InsertRoutePtRec and updateRoutePtRec.
        ContentValues values = new ContentValues();

        values.put(dbSchema.ROUTE_PT.Cols.PT_IDX,rt.getPT_IDX());
        values.put(dbSchema.ROUTE_PT.Cols.PT_LOC_ID,rt.getPT_LOC_ID());
        values.put(dbSchema.ROUTE_PT.Cols.PT_NAME,rt.getPT_NAME());
        values.put(dbSchema.ROUTE_PT.Cols.PT_COMMENT,rt.getPT_COMMENT());
        values.put(dbSchema.ROUTE_PT.Cols.PT_PIC_FN,rt.getPT_PIC_FN());
        values.put(dbSchema.ROUTE_PT.Cols.PT_MARKER,rt.getPT_MARKER());
        values.put(dbSchema.ROUTE_PT.Cols.PT_X,rt.getPT_X());
        values.put(dbSchema.ROUTE_PT.Cols.PT_Y,rt.getPT_Y());

        return values;
    }

    public long GetRoutePtRecCount(){
        long cnt = DatabaseUtils.queryNumEntries(mDatabase, dbSchema.ROUTE_PT.NAME);
        return cnt;
    }

    public List<RoutePt> getRoutePts(){
        List<RoutePt> rls = new ArrayList<RoutePt>();

        dbCursorWrapper cursor = query(dbSchema.ROUTE_PT.NAME,
                null, //whereClause
                null //whereArgs
                );

        cursor.moveToFirst();

        while(!cursor.isAfterLast()){
            rls.add(cursor.getRoutePt());
            cursor.moveToNext();
        }
        cursor.close();
        return rls;
    }

    /**
     * Returns the points of one location ascending by PT_IDX; the leading space in the clause has
     * no effect on the SQL.
     */
    public List<RoutePt> getRoutePointsOrderByPtIdx(int iForeignKey){
        List<RoutePt> rls = new ArrayList<RoutePt>();

        dbCursorWrapper cursor = query(dbSchema.ROUTE_PT.NAME,
                " " + dbSchema.ROUTE_PT.Cols.PT_LOC_ID + " = ?",
                new String[] {Integer.toString(iForeignKey)},
                dbSchema.ROUTE_PT.Cols.PT_IDX //orderBy
        );

        cursor.moveToFirst();

        while(!cursor.isAfterLast()){
            rls.add(cursor.getRoutePt());
            cursor.moveToNext();
        }
        cursor.close();
        return rls;
    }

    /**
     * Same filter as getRoutePointsOrderByPtIdx but with no ORDER BY, so points come back in
     * SQLite's default order.
     */
    public List<RoutePt> getRoutePtsByRouteLocID(int iRouteLocID){
        List<RoutePt> rls = new ArrayList<RoutePt>();
        dbCursorWrapper cursor = query(dbSchema.ROUTE_PT.NAME,
                dbSchema.ROUTE_PT.Cols.PT_LOC_ID + " = ?",
                new String[] {Integer.toString(iRouteLocID)});

        cursor.moveToFirst();

        while(!cursor.isAfterLast()){
            rls.add(cursor.getRoutePt());
            cursor.moveToNext();
        }
        cursor.close();

        return rls;
    }

    /**
     * Looks up a point by _id and returns it, or null when none matches.
     */
    public RoutePt GetRoutePtRecord(int iPrimary){
        RoutePt rt = null;
        List<RoutePt> rts = new ArrayList<RoutePt>();

        dbCursorWrapper cursor = query(dbSchema.ROUTE_PT.NAME,
                dbSchema.ROUTE_PT.Cols.PT_ID + " = ?",
                new String[] {Integer.toString(iPrimary)} // If we don't use this, iPrimary would have been an integer;
        );

        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            rts.add(cursor.getRoutePt());
            cursor.moveToNext();
        }

        if (rts.size() > 0){
            rt = rts.get(0);
        }

        cursor.close();
        return rt;
    }

    /**
     * Inserts rt, then returns the last row of getRoutePts, an unordered list of every location's
     * points, or null when the table is empty.
     */
    public RoutePt InsertRoutePtRec(RoutePt rt){
        ContentValues values = getRoutePtContentValues(rt);
        mDatabase.insert(dbSchema.ROUTE_PT.NAME,null,values);
        //Get back the primary aka database "_id" that the record has just been created with.
        List<RoutePt> rpts = getRoutePts();
        RoutePt routePoint = null;
        if (rpts.size() > 0){
            //Get the last record which is just created
            routePoint = rpts.get(rpts.size() - 1);
        }
        return routePoint;
    }

    public void updateRoutePtRec (RoutePt rt){
        // rt's PT_ID picks the row to change; _id itself is not written.
        ContentValues values = getRoutePtContentValues(rt);
        mDatabase.update(dbSchema.ROUTE_PT.NAME,
                values,
                dbSchema.ROUTE_PT.Cols.PT_ID + " = ?",
                new String[]{String.valueOf(rt.getPT_ID())}
        );
    }

    public void DeleteRoutePtRec(int Id){
        mDatabase.delete(dbSchema.ROUTE_PT.NAME,
                dbSchema.ROUTE_PT.Cols.PT_ID + " = ?",
                new String[]{Integer.toString(Id)});
    }

    /**
     * Clears all points and then runs VACUUM on the whole database file.
     */
    public void DeleteAllRouteptRecords() {
        mDatabase.delete(dbSchema.ROUTE_PT.NAME,
                null,null);
        mDatabase.execSQL ("VACUUM");
    }

    //
    // Application Type Methods
    //
    //Helper method

    private ContentValues getApplicationTypeContentValues(ApplicationType apptype, boolean bUseID){
        // When bUseID is true, _id is added for updates; CREATED and UPDATED are stored from the
        // string getters.
        ContentValues values = new ContentValues();

        if (bUseID){
            values.put(dbSchema.APPLICATION_TYPE.Cols.APP_TYPE_ID, apptype.getAPP_TYPE_ID());
        }

        values.put(dbSchema.APPLICATION_TYPE.Cols.DESC,apptype.getDESC());
        values.put(dbSchema.APPLICATION_TYPE.Cols.CREATED,apptype.getStrCREATED());
        values.put(dbSchema.APPLICATION_TYPE.Cols.UPDATED,apptype.getStrUPDATED());
        return values;
    }

    public long GetApplicationTypeRecCount(){
        long cnt = DatabaseUtils.queryNumEntries(mDatabase, dbSchema.APPLICATION_TYPE.NAME);
        return cnt;
    }

    public List<ApplicationType> getApplicationTypes(){
        List<ApplicationType> apptypes = new ArrayList<ApplicationType>();

        dbCursorWrapper cursor = query(dbSchema.APPLICATION_TYPE.NAME,
                null, // whereClause
                null // whereArgs
        );

        cursor.moveToFirst();

        while(!cursor.isAfterLast()){
            apptypes.add(cursor.getApplicationType());
            cursor.moveToNext();
        }
        cursor.close();
        return apptypes;
    }

    /**
     * Looks up an application type by _id and returns it, or null when none matches.
     */
    public ApplicationType GetApplicationTypeRecord(int iPrimary){

        ApplicationType at = null;
        List<ApplicationType> apptypes = new ArrayList<ApplicationType>();

        //We have a method in the dbCursorWrapper called getApplicationType();
        dbCursorWrapper cursor = query(dbSchema.APPLICATION_TYPE.NAME,
                dbSchema.APPLICATION_TYPE.Cols.APP_TYPE_ID + " = ?",
                new String[] {Integer.toString(iPrimary)} // If we don't use this, iPrimary would have been an integer;
                );

        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            apptypes.add(cursor.getApplicationType());
            cursor.moveToNext();
        }

        if (apptypes.size() > 0){
            at = apptypes.get(0);
        }

        cursor.close();
        return at;
    }

    /**
     * Looks up an application type by its DESC value; if several rows share that value, only the
     * first row read is returned, and null is returned when none match.
     */
    public ApplicationType GetApplicationTypeRecord(String desc){

        ApplicationType at = null;
        List<ApplicationType> apptypes = new ArrayList<ApplicationType>();

        dbCursorWrapper cursor = query(dbSchema.APPLICATION_TYPE.NAME,
                dbSchema.APPLICATION_TYPE.Cols.DESC + " = ?",
                new String[] {desc});

        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            apptypes.add(cursor.getApplicationType());
            cursor.moveToNext();
        }

        if (apptypes.size() > 0){
            at = apptypes.get(0);
        }

        cursor.close();
        return  at;
    }

    public void InsertApplicationTypeRec(ApplicationType at){
        // false leaves _id out so SQLite assigns the key for the new row.
        ContentValues values = getApplicationTypeContentValues(at, false);
        mDatabase.insert(dbSchema.APPLICATION_TYPE.NAME,null,values);
    }

    public void updateApplicationTypeRec (ApplicationType at){
        ContentValues values = getApplicationTypeContentValues(at, true);
        mDatabase.update(dbSchema.APPLICATION_TYPE.NAME,
                values,
                dbSchema.APPLICATION_TYPE.Cols.APP_TYPE_ID + " = ?",
                new String[]{String.valueOf(at.getAPP_TYPE_ID())}
                );
    }

    public void DeleteApplicationTypeRec(int Id){
        mDatabase.delete(dbSchema.APPLICATION_TYPE.NAME,
                dbSchema.APPLICATION_TYPE.Cols.APP_TYPE_ID + " = ?",
                new String[]{Integer.toString(Id)});
    }

    /**
     * Clears the application types and then runs VACUUM on the whole database file.
     */
    public void DeleteAllApplicationTypes() {
        mDatabase.delete(dbSchema.APPLICATION_TYPE.NAME,
                null,null);
        mDatabase.execSQL ("VACUUM");
    }

}
