/*
 * Exposes the home_msg table through the ContentProvider interface, so Persistence reaches the
 * database only through a ContentResolver. Query, insert, update and delete each map the URI to a
 * table name with getTableName. They return null or 0 when the URI is unknown or the database did
 * not open. One writable SQLiteDatabase is opened in onCreate and shared by every later call.
 */
package com.galdarix.uhome.uplustv.seasia.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class DbProvider extends ContentProvider {

    public static final String AUTHORITY = "com.galdarix.uhome.uplustv.seasia.DbProvider";

    private static final int HOME_MSG_CODE = 1;//代表APP首页消息列表

    private static final UriMatcher mMatcher;

    private SQLiteDatabase sqLiteDatabase;

    static {
        mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mMatcher.addURI(AUTHORITY, "home_msg", HOME_MSG_CODE);
    }

    @Override
    public boolean onCreate() {
        DbHelper dbHelper = new DbHelper(getContext());
        sqLiteDatabase = dbHelper.getWritableDatabase();
        return sqLiteDatabase != null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName) || sqLiteDatabase == null) {
            return null;
        }
        // Grouping, having and limit are passed as null; callers control only the columns, filter,
        // arguments and order.
        return sqLiteDatabase.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName) || sqLiteDatabase == null) {
            return null;
        }
        sqLiteDatabase.insert(tableName, null, values);
        // Returns the request URI unchanged rather than one naming the new row; the row id from
        // insert is not used.
        return uri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName) || sqLiteDatabase == null) {
            return 0;
        }
        // Returns the count of deleted rows; under SQLite rules a null selection deletes every row
        // in the table.
        return sqLiteDatabase.delete(tableName, selection, selectionArgs);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        String tableName = getTableName(uri);
        if (TextUtils.isEmpty(tableName) || sqLiteDatabase == null) {
            return 0;
        }
        return sqLiteDatabase.update(tableName, values, selection, selectionArgs);
    }

    /**
     * Single URI-to-table lookup; adding a table needs a new matcher code both here and in the
     * static block.
     */
    private String getTableName(Uri uri) {
        int code = mMatcher.match(uri);
        switch (code) {
            case HOME_MSG_CODE:
                return UplusContract.HomeMessage.TABLE_NAME;
            default:
                return null;
        }
    }
}
