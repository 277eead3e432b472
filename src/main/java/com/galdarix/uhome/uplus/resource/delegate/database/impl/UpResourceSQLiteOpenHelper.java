/*
 * Creates and rebuilds the schema from the table constants through SQLiteOpenHelper. onCreate runs
 * the CREATE statements, and doDelete drops the same objects in reverse order. emptyAllData in the
 * database class reuses both steps to wipe all data.
 */
package com.galdarix.uhome.uplus.resource.delegate.database.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class UpResourceSQLiteOpenHelper extends SQLiteOpenHelper implements UpResourceDatabaseTables {

    UpResourceSQLiteOpenHelper(Context context, String dbName) {
        // A null factory selects the default cursor factory.
        super(context, dbName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The resource and condition tables come before the relations table, whose REFERENCES name
        // them.
        db.execSQL(UpResourceTable.CREATE_TABLE);
        db.execSQL(UpResourceTable.CREATE_INDEX);
        db.execSQL(UpConditionTable.CREATE_TABLE);
        db.execSQL(UpConditionTable.CREATE_INDEX);
        db.execSQL(UpMatchingTable.CREATE_TABLE);
        db.execSQL(UpMatchingTable.CREATE_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops everything and starts empty, whatever the old and new numbers
        // are.
        doDelete(db);
        onCreate(db);
    }

    void doDelete(SQLiteDatabase db) {
        // The relations table goes first because it references the other two. Each index is
        // dropped just before its table.
        db.execSQL(String.format(DELETE_INDEX_TEMPLATE, UpMatchingTable.INDEX_NAME));
        db.execSQL(String.format(DELETE_TABLE_TEMPLATE, UpMatchingTable.TABLE_NAME));
        db.execSQL(String.format(DELETE_INDEX_TEMPLATE, UpConditionTable.INDEX_NAME));
        db.execSQL(String.format(DELETE_TABLE_TEMPLATE, UpConditionTable.TABLE_NAME));
        db.execSQL(String.format(DELETE_INDEX_TEMPLATE, UpResourceTable.INDEX_NAME));
        db.execSQL(String.format(DELETE_TABLE_TEMPLATE, UpResourceTable.TABLE_NAME));
    }

}
