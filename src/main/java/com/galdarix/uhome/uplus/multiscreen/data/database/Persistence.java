/*
 * Keeps one JSON device list per user in a single SQLite table that serves as an offline cache.
 * init stores the application context, and getInstance lazily creates the helper with it. The two
 * synchronized methods then write or read one user's row, opening and closing the database on each
 * call. Schema changes drop and recreate the table, so the cache is lost on upgrade.
 */
package com.galdarix.uhome.uplus.multiscreen.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.galdarix.uhome.uplus.multiscreen.data.database.UplusContract.DeviceList;

/**
 * 设备列表持久化
 */
public class Persistence extends SQLiteOpenHelper {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile Persistence instance;
    private static Context mContext;

    private static final String TAG = Persistence.class.getSimpleName();
    /**
     * Changing this value makes SQLiteOpenHelper call onUpgrade on the next open, which wipes the
     * stored lists.
     */
    private static final int DATABASE_VERSION = 20190919;
    private static final String DATABASE_NAME = "card_list.db";

    private static final String COMMA = ",";
    private static final String TEXT = " TEXT" + COMMA;
    private static final String TYPE_TEXT = " TEXT";
    private static final String TYPE_INT = " INTEGER";
    private static final String TYPE_LONG = " INT8";
    private static final String PRIMARY_KEY = " INTEGER PRIMARY KEY AUTOINCREMENT";
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
    /**
     * 创建设备列表表.
     */
    private static final String SQL_CREATE_DEVICELIST_TABLE = CREATE_TABLE
            + DeviceList.TABLE_NAME + "("
            + DeviceList._ID + PRIMARY_KEY + COMMA
            + DeviceList.USER_ID + TYPE_TEXT + COMMA
            + DeviceList.DEVICE_LIST_JSON + TYPE_TEXT
            + ")";
    /**
     * 删除设备列表表.
     */
    private static final String SQL_DROP_DEVICELIST_TABLE =
            DROP_TABLE + DeviceList.TABLE_NAME;

    /**
     * 初始化(在Application中)
     *
     * @param context 上下文
     */
    public synchronized static void init(Context context) {
        // The application context is kept rather than the caller's, so the static field does not
        // hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    private Persistence() {
        super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 获取单例
     *
     * @return Persistence instance
     */
    public static Persistence getInstance() {
        if (instance == null) {
            synchronized (Persistence.class) {
                if (instance == null) {
                    instance = new Persistence();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");

        db.execSQL(SQL_CREATE_DEVICELIST_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade oldVersion=" + oldVersion
                + ", newVersion=" + newVersion);

        // The table is dropped rather than migrated, since it only holds cached data that the next
        // network fetch writes again.
        db.execSQL(SQL_DROP_DEVICELIST_TABLE);

        onCreate(db);
    }

    /**
     * 保存设备列表到数据库.
     *
     * @param userId         用户id
     * @param deviceListJson 设备列表, JSON格式
     */
    public synchronized void insertDeviceListToDB(String userId, String deviceListJson) {
        // An empty user id or empty JSON writes nothing, so a user who is not logged in never gets
        // a row.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceListJson)) {
            return;
        }
        SQLiteDatabase dbWriter = getWritableDatabase();
        // Looks for this user's existing row first, so the method works as an upsert that replaces
        // the saved list on each call.
        Cursor cursor = dbWriter.query(DeviceList.TABLE_NAME,
                new String[]{DeviceList._ID},
                DeviceList.USER_ID + "=?",
                new String[]{userId},
                null,
                null,
                null);
        ContentValues cv = new ContentValues();
        cv.put(DeviceList.USER_ID, userId);
        cv.put(DeviceList.DEVICE_LIST_JSON, deviceListJson);

        // Only the first matching row id is used. A new row is inserted only when none exists,
        // which keeps one row per user through this method.
        if (cursor != null && cursor.moveToNext()) {
            // Which row to update, based on the ID
            String selection = DeviceList._ID + "=?";
            String[] selectionArgs = {String.valueOf(cursor.getInt(cursor.getColumnIndex(DeviceList._ID)))};
            dbWriter.update(DeviceList.TABLE_NAME, cv, selection, selectionArgs);
        } else {
            dbWriter.insert(DeviceList.TABLE_NAME, null, cv);
        }
        if (cursor != null) {
            cursor.close();
        }
        // Closing here means the next call reopens the database through the helper.
        dbWriter.close();
    }

    /**
     * 从数据库中获取设备列表.
     *
     * @param userId 用户id
     * @return String 若为空字符串则没有数据
     */
    public synchronized String getDeviceListFromDB(String userId) {
        // synchronized on the instance, so this read and the write, each closing the database,
        // never overlap. No user (not logged in yet) has no list, as the write keeps none.
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        SQLiteDatabase dbReader = getReadableDatabase();
        Cursor cursor = dbReader.query(DeviceList.TABLE_NAME,
                new String[]{DeviceList.DEVICE_LIST_JSON},
                DeviceList.USER_ID + "=?", new String[]{userId},
                null, null, null);
        String deviceListJson = "";
        // When no row exists the result stays the empty string, which UpDeviceRepository treats as
        // nothing stored.
        if (cursor != null && cursor.moveToNext()) {
            deviceListJson = cursor.getString(cursor.getColumnIndex(DeviceList.DEVICE_LIST_JSON));
        }
        cursor.close();
        dbReader.close();
        return deviceListJson;
    }
}
