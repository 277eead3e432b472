/*
 * Creates and versions the SQLite file that holds the home_msg push-message table, whose column
 * names come from UplusContract.HomeMessage. SQLiteOpenHelper opens the file lazily. It calls
 * onCreate when the file is new and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. DbProvider is the class that constructs this helper and opens the database.
 */
package com.galdarix.uhome.uplustv.seasia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
    private static final String TAG = DbHelper.class.getSimpleName();

    /**
     * Raising this value makes existing installs run onUpgrade, which wipes every stored message.
     */
    private static final int DATABASE_VERSION = 20190926;

    private static final String DATABASE_NAME = "uplustv.db";

    //建表的语句格式
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
    private static final String PRIMARY_KEY = " INTEGER PRIMARY KEY AUTOINCREMENT";
    private static final String TEXT = " TEXT,";
    private static final String TYPE_TEXT = " TEXT";
    private static final String COMMA = ",";
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";

    /**
     * Yields an autoincrement integer _ID key followed by five TEXT columns; only the last uses
     * TYPE_TEXT, so no trailing comma comes before the closing parenthesis.
     */
    private static final String SQL_CREATE_HOME_MSG_TABLE =
            CREATE_TABLE + UplusContract.HomeMessage.TABLE_NAME + //表名
                    "(" + UplusContract.HomeMessage._ID + PRIMARY_KEY + COMMA //id
                    + UplusContract.HomeMessage.MSG_TITLE + TEXT //消息title
                    + UplusContract.HomeMessage.MSG_CONTENT + TEXT //消息content
                    + UplusContract.HomeMessage.MSG_TYPE + TEXT //消息类型
                    + UplusContract.HomeMessage.MSG_DATE + TEXT //消息发送日期
                    + UplusContract.HomeMessage.MSG_USER_ID + TYPE_TEXT //当前用户
                    + ")";
    private static final String SQL_DROP_HOME_MSG_TABLE =
            DROP_TABLE + UplusContract.HomeMessage.TABLE_NAME;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");
        db.execSQL(SQL_CREATE_HOME_MSG_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // Drops the table instead of migrating it, so all saved messages are lost; onCreate then
        // rebuilds it empty.
        db.execSQL(SQL_DROP_HOME_MSG_TABLE);
        onCreate(db);
    }
}
