/*
 * Defines the SQLite file routeBuilder.db at schema version 1 and builds its four tables on first
 * open: route groups, locations, points and application types. SQLiteOpenHelper calls onCreate
 * only when the file does not yet exist. A column added here therefore does not reach an existing
 * database unless VERSION is raised and onUpgrade alters the table.
 */
package com.fenvefen.android.routebuilder.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the route tables named in dbSchema.
 */
public class dbAdapter extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static final String DATABASE_NAME = "routeBuilder.db";

    public dbAdapter(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table's id column is INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid,
        // so an insert that leaves the id out is assigned the next one.
        db.execSQL("create table " + dbSchema.ROUTE_GROUP.NAME + "(" +
                dbSchema.ROUTE_GROUP.Cols.GROUP_ID + " INTEGER PRIMARY KEY, " +
                dbSchema.ROUTE_GROUP.Cols.GROUP_NAME + " TEXT, " +
                dbSchema.ROUTE_GROUP.Cols.GROUP_PLANT_NAME_TEXT + " TEXT, " +
                dbSchema.ROUTE_GROUP.Cols.GROUP_COMMENT + " TEXT, " +
                dbSchema.ROUTE_GROUP.Cols.APP_TYPE_ID + " INTEGER, " +
                dbSchema.ROUTE_GROUP.Cols.GROUP_FORMAT + " TEXT)");

        // LOC_IDX holds the route order that the location lists sort by. LOC_GROUP_ID holds the
        // owning group, and LOC_PIC_FN holds the photo's file name in the Pictures folder.
        db.execSQL("create table " + dbSchema.ROUTE_LOC.NAME + "(" +
                dbSchema.ROUTE_LOC.Cols.LOC_ID + " INTEGER PRIMARY KEY, " +
                dbSchema.ROUTE_LOC.Cols.LOC_IDX + " INTEGER, " +
                dbSchema.ROUTE_LOC.Cols.LOC_GROUP_ID + " INTEGER, " +
                dbSchema.ROUTE_LOC.Cols.LOC_NAME + " TEXT, " +
                dbSchema.ROUTE_LOC.Cols.LOC_COMMENT + " TEXT, " +
                dbSchema.ROUTE_LOC.Cols.LOC_PIC_FN + " TEXT, " +
                dbSchema.ROUTE_LOC.Cols.LOC_MARKER + " TEXT, " +
                dbSchema.ROUTE_LOC.Cols.LOC_X + " INTEGER, " +
                dbSchema.ROUTE_LOC.Cols.LOC_Y + " INTEGER)");

        // Points belong to a location through PT_LOC_ID; unlike the text LOC_MARKER, PT_MARKER is
        // an INTEGER.
        db.execSQL("create table " + dbSchema.ROUTE_PT.NAME + "(" +
                dbSchema.ROUTE_PT.Cols.PT_ID + " INTEGER PRIMARY KEY, " +
                dbSchema.ROUTE_PT.Cols.PT_IDX + " INTEGER, " +
                dbSchema.ROUTE_PT.Cols.PT_LOC_ID + " INTEGER, " +
                dbSchema.ROUTE_PT.Cols.PT_NAME + " TEXT, " +
                dbSchema.ROUTE_PT.Cols.PT_COMMENT + " TEXT, " +
                dbSchema.ROUTE_PT.Cols.PT_PIC_FN + " TEXT, " +
                dbSchema.ROUTE_PT.Cols.PT_MARKER + " INTEGER, " +
                dbSchema.ROUTE_PT.Cols.PT_X + " INTEGER, " +
                dbSchema.ROUTE_PT.Cols.PT_Y + " INTEGER)");

        // DESC is an SQL keyword, so it is quoted here.
        db.execSQL("create table " + dbSchema.APPLICATION_TYPE.NAME + "(" +
                dbSchema.APPLICATION_TYPE.Cols.APP_TYPE_ID + " INTEGER PRIMARY KEY, \"" +
                dbSchema.APPLICATION_TYPE.Cols.DESC + "\" TEXT, " +
                dbSchema.APPLICATION_TYPE.Cols.CREATED + " TEXT, " +
                dbSchema.APPLICATION_TYPE.Cols.UPDATED + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
