/*
 * Maps between the domain objects and SQLite rows for the resource and condition tables. The two
 * builder methods produce ContentValues that the database class passes to insert and update. The
 * two reader methods walk a Cursor and return one object per row. Neither builder writes the id
 * column, so SQLite assigns the autoincrement key and updates never change it. The readers close
 * the cursor they are given, so callers must not use it afterwards.
 */
package com.galdarix.uhome.uplus.resource.delegate.database.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceQuery;

import java.util.ArrayList;
import java.util.List;

final class UpResourceCursorHelper implements UpResourceDatabaseTables {

    /**
     * Puts every resource column except r_id, so the same values serve both insert and
     * update-by-id. Where a getter returns null, the column is stored as NULL. The table rejects
     * NULL for name, type, version and the two times, so such an insert fails.
     */
    static ContentValues getResourceValues(@NonNull UpResourceInfo info) {

        ContentValues values = new ContentValues();

        values.put(UpResourceTable.CN_CREATE_TIME, info.getCreateTime());
        values.put(UpResourceTable.CN_UPDATE_TIME, info.getUpdateTime());
        values.put(UpResourceTable.CN_PATH, info.getPath());
        values.put(UpResourceTable.CN_PRESET, info.getPreset());
        values.put(UpResourceTable.CN_NAME, info.getName());
        values.put(UpResourceTable.CN_TYPE, info.getType());
        values.put(UpResourceTable.CN_VERSION, info.getVersion());
        values.put(UpResourceTable.CN_LINK, info.getLink());
        values.put(UpResourceTable.CN_HASH, info.getHashStr());
        values.put(UpResourceTable.CN_MODEL, info.getModel());
        values.put(UpResourceTable.CN_TYPE_ID, info.getTypeId());
        values.put(UpResourceTable.CN_PROD_NO, info.getProdNo());
        values.put(UpResourceTable.CN_TYPE_NO, info.getTypeCode());

        return values;

    }

    /**
     * A null cursor gives an empty list, not null. Each column is found by name, so the cursor
     * must carry every r_ column. A plain query on ur_resources does, and so does the join in
     * searchResourceList, where the distinct column prefixes keep the names apart.
     */
    static List<UpResourceInfo> toResourceList(Cursor cursor) {
        List<UpResourceInfo> resources = new ArrayList<>(5);
        if (cursor != null) {
            try {
                // moveToNext starts before the first row, so each row is visited once. An empty
                // cursor leaves the list empty.
                while (cursor.moveToNext()) {
                    UpResourceInfo info = new UpResourceInfo();
                    info.setId(cursor.getLong(cursor.getColumnIndex(UpResourceTable.CN_ID)));
                    info.setCreateTime(cursor.getLong(cursor.getColumnIndex(UpResourceTable.CN_CREATE_TIME)));
                    info.setUpdateTime(cursor.getLong(cursor.getColumnIndex(UpResourceTable.CN_UPDATE_TIME)));
                    info.setPath(cursor.getString(cursor.getColumnIndex(UpResourceTable.CN_PATH)));
                    info.setPreset(cursor.getInt(cursor.getColumnIndex(UpResourceTable.CN_PRESET)));
                    info.setName(cursor.getString(cursor.getColumnIndex(UpResourceTable.CN_NAME)));
                    info.setType(cursor.getString(cursor.getColumnIndex(UpResourceTable.CN_TYPE)));
                    info.setVersion(cursor.getString(cursor.getColumnIndex(UpResourceTable.CN_VERSION)));
                    info.setLink(cursor.getString(cursor.getColumnIndex(UpResourceTable.CN_LINK)));
                    info.setHashStr(cursor.getString(cursor.getColumnIndex(UpResourceTable.CN_HASH)));
                    info.setModel(cursor.getString(cursor.getColumnIndex(UpResourceTable.CN_MODEL)));
                    info.setTypeId(cursor.getString(cursor.getColumnIndex(UpResourceTable.CN_TYPE_ID)));
                    info.setProdNo(cursor.getString(cursor.getColumnIndex(UpResourceTable.CN_PROD_NO)));
                    info.setTypeCode(cursor.getString(cursor.getColumnIndex(UpResourceTable.CN_TYPE_NO)));
                    resources.add(info);
                }
            } finally {
                // Closing in finally releases the cursor even when a column lookup throws part way
                // through. This method therefore owns the cursor it is given.
                cursor.close();
            }
        }
        return resources;
    }

    /**
     * Condition counterpart of getResourceValues. It leaves out c_id so SQLite assigns it on
     * insert and an update by id keeps it.
     */
    static ContentValues getConditionValues(@NonNull UpResourceQuery query) {

        ContentValues cv = new ContentValues();

        cv.put(UpConditionTable.CN_CREATE_TIME, query.getCreateTime());
        cv.put(UpConditionTable.CN_UPDATE_TIME, query.getUpdateTime());
        cv.put(UpConditionTable.CN_APP_VERSION, query.getAppVersion());
        cv.put(UpConditionTable.CN_CONDITION, query.getCondition());
        cv.put(UpConditionTable.CN_FROM_FUNC, query.getFromFunc());
        return cv;

    }

    /**
     * Same walk-and-close pattern as toResourceList. c_from_func is read as an int to match the
     * INTEGER column.
     */
    static List<UpResourceQuery> toConditionList(Cursor cursor) {
        List<UpResourceQuery> conditionList = new ArrayList<>(1);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    UpResourceQuery condition = new UpResourceQuery();
                    condition.setId(cursor.getLong(cursor.getColumnIndex(UpConditionTable.CN_ID)));
                    condition.setCreateTime(cursor.getLong(cursor.getColumnIndex(UpConditionTable.CN_CREATE_TIME)));
                    condition.setUpdateTime(cursor.getLong(cursor.getColumnIndex(UpConditionTable.CN_UPDATE_TIME)));
                    condition.setAppVersion(cursor.getString(cursor.getColumnIndex(UpConditionTable.CN_APP_VERSION)));
                    condition.setCondition(cursor.getString(cursor.getColumnIndex(UpConditionTable.CN_CONDITION)));
                    condition.setFromFunc(cursor.getInt(cursor.getColumnIndex(UpConditionTable.CN_FROM_FUNC)));
                    conditionList.add(condition);
                }
            } finally {
                cursor.close();
            }
        }
        return conditionList;
    }

}
