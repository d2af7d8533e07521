/*
 * Holds the table names and column names as string constants, so the SQL built in dbPlant refers
 * to them in one place. Each nested class gives a table's NAME and a Cols class listing its
 * columns, and every table's key column is "_id", the name Android's cursor adapters expect.
 * PT_LOC_ID holds a ROUTE_LOC _id, as the join in dbPlant shows.
 */
package com.fenvefen.android.routebuilder.database;

public class dbSchema {

    public static final class ROUTE_GROUP{
        public static final String NAME = "ROUTE_GROUP";

        public static final class Cols{
            /**
             * dbPlant's lookups, updates and deletes for groups match on this column.
             */
            public static final String GROUP_ID = "_id";
            public static final String GROUP_NAME = "GROUP_NAME";
            public static final String GROUP_PLANT_NAME_TEXT = "GROUP_PLANT_NAME_TEXT";
            public static final String GROUP_COMMENT = "GROUP_COMMENT";
            public static final String APP_TYPE_ID = "APP_TYPE_ID";
            public static final String GROUP_FORMAT = "GROUP_FORMAT";
        }
    }

    public static final class ROUTE_LOC{
        public static final String NAME = "ROUTE_LOC";

        public static final class Cols{
            public static final String LOC_ID = "_id";
            /**
             * Sort key for locations; dbPlant orders by it both ascending and descending.
             */
            public static final String LOC_IDX = "LOC_IDX";
            public static final String LOC_GROUP_ID = "LOC_GROUP_ID";
            public static final String LOC_NAME = "LOC_NAME";
            public static final String LOC_COMMENT = "LOC_COMMENT";
            public static final String LOC_PIC_FN = "LOC_PIC_FN";
            public static final String LOC_MARKER = "LOC_MARKER";
            public static final String LOC_X = "LOC_X";
            public static final String LOC_Y = "LOC_Y";
        }
    }

    public static final class ROUTE_PT{
        public static final String NAME = "ROUTE_PT";

        public static final class Cols{
            public static final String PT_ID = "_id";
            /**
             * Sort key for the points within one location.
             */
            public static final String PT_IDX = "PT_IDX";
            public static final String PT_LOC_ID = "PT_LOC_ID";
            public static final String PT_NAME = "PT_NAME";
            public static final String PT_COMMENT = "PT_COMMENT";
            public static final String PT_PIC_FN = "PT_PIC_FN";
            public static final String PT_MARKER = "PT_MARKER";
            public static final String PT_X = "PT_X";
            public static final String PT_Y = "PT_Y";
        }
    }


    public static final class APPLICATION_TYPE{
        public static final String NAME = "APPLICATION_TYPE";

        public static final class Cols{
            public static final String APP_TYPE_ID = "_id";
            /**
             * dbPlant's GetApplicationTypeRecord(String) matches on this column.
             */
            public static final String DESC = "DESC";
            public static final String CREATED = "CREATED";
            public static final String UPDATED = "UPDATED";
        }
    }

}
