/*
 * Declares the schema as constants shared through interface inheritance by the open helper, the
 * database class and the cursor helper. They cover the schema version, DROP templates, and for
 * each of the three tables its name, columns, CREATE statement and unique index. Resources and
 * query conditions are separate tables, and the relations table links them by id pairs. The three
 * unique indexes make name, type and version a key for resources, app version, condition and
 * fromFunc a key for conditions, and each id pair a key for relations. The delete and search by
 * natural key rely on those keys.
 */
package com.galdarix.uhome.uplus.resource.delegate.database.impl;

import android.provider.BaseColumns;

/**
 * there are 3 tables needed:
 *
 * ur_resources
 * r_id INTEGER PRIMARY KEY AUTOINCREMENT
 * r_create_time INTEGER
 * r_update_time INTEGER
 * r_path TEXT
 * r_preset INTEGER(0/1)
 * r_name TEXT(256)
 * r_type TEXT(64)
 * r_version TEXT(64)
 * r_link TEXT
 * r_hash TEXT
 * rd_model TEXT
 * rd_type_id TEXT
 * rd_prod_no TEXT
 * rd_type_no TEXT
 *
 * ur_conditions
 * c_id INTEGER PRIMARY KEY AUTOINCREMENT
 * c_create_time INTEGER
 * c_update_time INTEGER
 * c_app_version TEXT
 * c_condition TEXT
 * c_from_func INTEGER
 *
 * ur_relations
 * m_condition_id INTEGER
 * m_resource_id INTEGER
 */
interface UpResourceDatabaseTables {

    /**
     * Given to SQLiteOpenHelper. Raising it triggers onUpgrade, which drops and recreates every
     * table and loses all stored rows.
     */
    int DATABASE_VERSION        = 4;

    /**
     * Filled through String.format with an index or table name. IF EXISTS keeps the drop from
     * failing when the object is absent.
     */
    String DELETE_INDEX_TEMPLATE = "DROP INDEX IF EXISTS %s";
    String DELETE_TABLE_TEMPLATE = "DROP TABLE IF EXISTS %s";

    interface UpResourceTable extends BaseColumns {

        String TABLE_NAME           = "ur_resources";

        /**
         * The real primary key is r_id, an autoincrement integer that the cursor helper reads back
         * but never writes.
         */
        String CN_ID                = "r_id";

        String CN_CREATE_TIME       = "r_create_time";
        String CN_UPDATE_TIME       = "r_update_time";
        String CN_PATH              = "r_path";
        String CN_PRESET            = "r_preset";
        String CN_NAME              = "r_name";
        String CN_TYPE              = "r_type";
        String CN_VERSION           = "r_version";
        String CN_LINK              = "r_link";
        String CN_HASH              = "r_hash";
        String CN_MODEL             = "rd_model";
        String CN_TYPE_ID           = "rd_type_id";
        String CN_PROD_NO           = "rd_prod_no";
        String CN_TYPE_NO           = "rd_type_no";

        /**
         * IF NOT EXISTS lets onCreate run again without error. Times, name, type and version must
         * be non-null, and preset defaults to 0 when omitted.
         */
        String CREATE_TABLE         = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                CN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                CN_CREATE_TIME + " INTEGER NOT NULL, " +
                CN_UPDATE_TIME + " INTEGER NOT NULL, " +
                CN_PATH + " TEXT, " +
                CN_PRESET + " INTEGER NOT NULL DEFAULT 0, " +
                CN_NAME + " TEXT(256) NOT NULL, " +
                CN_TYPE + " TEXT(64) NOT NULL, " +
                CN_VERSION + " TEXT(64) NOT NULL, " +
                CN_LINK + " TEXT, " +
                CN_HASH + " TEXT, " +
                CN_MODEL + " TEXT, " +
                CN_TYPE_ID + " TEXT, " +
                CN_PROD_NO + " TEXT, " +
                CN_TYPE_NO + " TEXT" +
                ");";

        String INDEX_NAME           = "idx_resource";
        /**
         * Makes name, type and version a unique key, which the delete and search without an id
         * depend on and which turns a duplicate insert into a failure.
         */
        String CREATE_INDEX         = "CREATE UNIQUE INDEX IF NOT EXISTS " + INDEX_NAME + " ON " + TABLE_NAME +
                " (" + CN_NAME + ", " + CN_TYPE + ", " + CN_VERSION + ");";

    }

    interface UpConditionTable extends BaseColumns {

        String TABLE_NAME = "ur_conditions";

        String CN_ID = "c_id";

        String CN_CREATE_TIME = "c_create_time";
        String CN_UPDATE_TIME = "c_update_time";
        String CN_APP_VERSION = "c_app_version";
        String CN_CONDITION = "c_condition";
        String CN_FROM_FUNC = "c_from_func";

        /**
         * App version, condition text and fromFunc are all required, since together they form the
         * lookup key.
         */
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                CN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                CN_CREATE_TIME + " INTEGER NOT NULL, " +
                CN_UPDATE_TIME + " INTEGER NOT NULL, " +
                CN_APP_VERSION + " TEXT NOT NULL, " +
                CN_CONDITION + " TEXT NOT NULL, " +
                CN_FROM_FUNC + " INTEGER NOT NULL" +
                ");";

        String INDEX_NAME = "idx_condition";
        /**
         * One row per app version, condition and fromFunc, so a search by those values returns at
         * most one row.
         */
        String CREATE_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS " + INDEX_NAME + " ON " + TABLE_NAME +
                " (" + CN_APP_VERSION + ", " + CN_CONDITION + ", " + CN_FROM_FUNC + ");";

    }

    interface UpMatchingTable extends BaseColumns {

        String TABLE_NAME = "ur_relations";

        String CN_CONDITION_ID = "m_condition_id";
        String CN_RESOURCE_ID = "m_resource_id";

        /**
         * Links a condition id to a resource id, with cascading deletes from either side. SQLite
         * enforces REFERENCES clauses only when foreign keys are turned on for the connection.
         */
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                CN_CONDITION_ID + " INTEGER NOT NULL REFERENCES " + UpConditionTable.TABLE_NAME +
                "(" + UpConditionTable.CN_ID + ") ON DELETE CASCADE, " +
                CN_RESOURCE_ID + " INTEGER NOT NULL REFERENCES " + UpResourceTable.TABLE_NAME +
                "(" + UpResourceTable.CN_ID + ") ON DELETE CASCADE" +
                ");";

        String INDEX_NAME = "idx_relation";
        /**
         * Stops the same condition and resource pair from being stored twice.
         */
        String CREATE_INDEX = "CREATE UNIQUE INDEX IF NOT EXISTS " + INDEX_NAME + " ON " + TABLE_NAME +
                " (" + CN_CONDITION_ID + ", " + CN_RESOURCE_ID + ");";

    }

}
