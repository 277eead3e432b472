/*
 * Stores and reads per-user push messages through DbProvider's content URI and keeps at most 100
 * rows for each user. A single lazily created instance holds the application Context set by init.
 * Every method dereferences mContext, so init must run before any of them. insertPushMsg trims the
 * oldest rows and inserts the new one on an RxJava io thread, and it returns at once. The two list
 * readers query synchronously on the caller's thread and return the newest messages first.
 */
package com.galdarix.uhome.uplustv.seasia.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galdarix.uhome.uplustv.seasia.data.TVMsgInfo;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 持久化封装
 */
public class Persistence {
    private static final String TAG = "Persistence";
    private static final Uri HOMEMESSAGE_URI = Uri.parse("content://" + DbProvider.AUTHORITY +
            "/" + UplusContract.HomeMessage.TABLE_NAME);
    private static Persistence instance;
    private Context mContext;

    private Persistence() {
    }

    public synchronized void init(Context ctx) {
        // Keeps the application Context, so the singleton does not hold on to a short-lived
        // Activity that is passed in.
        mContext = ctx.getApplicationContext();
    }

    /**
     * Double-checked, so the lock is taken only while instance is still null.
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


    /**
     * 插入推送消息到数据库
     */
    public void insertPushMsg(final String userId, final TVMsgInfo tvMsgInfo){
        // All the work below runs inside the lambda passed to Schedulers.io().scheduleDirect(...).
        Schedulers.io().scheduleDirect(() -> {
            // This block runs on an io thread, so a read issued right after insertPushMsg returns
            // may not yet see the new row.
            ContentResolver contentResolver = mContext.getContentResolver();
            //1、查询当前推送消息数量
            String[] projection={UplusContract.HomeMessage._ID};
            String[]  selectionArgs={userId};
            // Sorted by _ID ascending, so this user's oldest messages come first in the cursor.
            Cursor cursor = contentResolver.query(HOMEMESSAGE_URI, projection, UplusContract.HomeMessage.MSG_USER_ID+"=?", selectionArgs, UplusContract.HomeMessage._ID);
            // Holds one less than the number of rows to drop. With 150 stored, infoNum is 50 and
            // the loop collects the 51 oldest ids, leaving 99, and the insert brings the total to
            // 100. With 100 stored, one row is removed. With fewer than 100 stored, the value is
            // negative and nothing is removed.
            int infoNum = cursor!=null ? cursor.getCount()-100 : -1;
            // All ids are collected before any delete. A null cursor gives -1, so j<=infoNum fails
            // before cursor.moveToNext is reached.
            List<Integer> idList = new ArrayList<>();
            //2、删除最早的推送消息，插入新消息后最多保留100条
            for(int j=0;j<=infoNum && cursor.moveToNext();j++){
                int msgId = cursor.getInt(cursor.getColumnIndex(UplusContract.HomeMessage._ID));
                idList.add(msgId);
            }
            for(int j=0;j<idList.size();j++){
                int msgId = idList.get(j);
                String[] selectionArgsDel = new String[]{String.valueOf(msgId)};
                // One delete per collected id, each going through DbProvider to the home_msg
                // table.
                contentResolver.delete(HOMEMESSAGE_URI, UplusContract.HomeMessage._ID + "=?", selectionArgsDel);
            }
            //3、保存推送消息到数据库
            ContentValues contentValues = new ContentValues();
            contentValues.put(UplusContract.HomeMessage.MSG_TITLE, tvMsgInfo.getTitle());
            contentValues.put(UplusContract.HomeMessage.MSG_CONTENT, tvMsgInfo.getContent());
            contentValues.put(UplusContract.HomeMessage.MSG_TYPE, tvMsgInfo.getType());
            contentValues.put(UplusContract.HomeMessage.MSG_DATE, tvMsgInfo.getMsgDate());
            // Ties the row to its owner; the trimming query above and both readers filter on this
            // column.
            contentValues.put(UplusContract.HomeMessage.MSG_USER_ID, userId);
            contentResolver.insert(HOMEMESSAGE_URI, contentValues);
            //关闭
            if(cursor!=null){
                cursor.close();
            }
        });
    }


    /**
     * 获取app消息列表
     */
    public List<TVMsgInfo> getPushMsgList(String userId){
        // Returns an empty list when the user has no messages or the query returns no cursor.
        ContentResolver contentResolver = mContext.getContentResolver();
        List<TVMsgInfo> pushMsgList = new ArrayList<>();
        String[] projection={UplusContract.HomeMessage.MSG_TITLE, UplusContract.HomeMessage.MSG_CONTENT, UplusContract.HomeMessage.MSG_TYPE, UplusContract.HomeMessage.MSG_DATE};
        String[] selectionArgs={userId};
        // Sorting by _ID DESC puts the most recent insert first.
        Cursor cursor = contentResolver.query(HOMEMESSAGE_URI, projection, UplusContract.HomeMessage.MSG_USER_ID+"=?", selectionArgs, UplusContract.HomeMessage._ID + " DESC");
        while (cursor != null && cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex(UplusContract.HomeMessage.MSG_TITLE));
            String content = cursor.getString(cursor.getColumnIndex(UplusContract.HomeMessage.MSG_CONTENT));
            String type = cursor.getString(cursor.getColumnIndex(UplusContract.HomeMessage.MSG_TYPE));
            String date = cursor.getString(cursor.getColumnIndex(UplusContract.HomeMessage.MSG_DATE));
            //封装成TVMsgInfo
            TVMsgInfo tvMsgInfo = new TVMsgInfo(type,date,title,content);
            pushMsgList.add(tvMsgInfo);
        }
        //关闭
        if(cursor!=null){
            cursor.close();
        }
        return pushMsgList;
    }


    /**
     * 按消息类型获取app消息列表
     */
    public List<TVMsgInfo> getPushMsgListByMsgType(String userId, String msgType){
        // Works like getPushMsgList but also filters on msg_type; both values are bound as
        // selection arguments rather than concatenated into the SQL.
        List<TVMsgInfo> pushMsgList = new ArrayList<>();
        ContentResolver contentResolver = mContext.getContentResolver();
        String[] projection={UplusContract.HomeMessage.MSG_TITLE, UplusContract.HomeMessage.MSG_CONTENT, UplusContract.HomeMessage.MSG_TYPE, UplusContract.HomeMessage.MSG_DATE};
        String[] selectionArgs={userId,msgType};
        Cursor cursor = contentResolver.query(HOMEMESSAGE_URI, projection, UplusContract.HomeMessage.MSG_USER_ID+"=? AND "+UplusContract.HomeMessage.MSG_TYPE+"=?", selectionArgs, UplusContract.HomeMessage._ID + " DESC");
        while (cursor != null && cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex(UplusContract.HomeMessage.MSG_TITLE));
            String content = cursor.getString(cursor.getColumnIndex(UplusContract.HomeMessage.MSG_CONTENT));
            String type = cursor.getString(cursor.getColumnIndex(UplusContract.HomeMessage.MSG_TYPE));
            String date = cursor.getString(cursor.getColumnIndex(UplusContract.HomeMessage.MSG_DATE));
            //封装成TVMsgInfo
            TVMsgInfo tvMsgInfo = new TVMsgInfo(type,date,title,content);
            pushMsgList.add(tvMsgInfo);
        }
        //关闭
        if(cursor!=null){
            cursor.close();
        }
        return pushMsgList;
    }


}
