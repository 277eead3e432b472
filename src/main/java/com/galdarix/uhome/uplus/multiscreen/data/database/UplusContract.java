/*
 * Names the SQLite table and columns for cached device lists. Persistence builds its schema and
 * queries from these constants, and _ID comes from BaseColumns.
 */
package com.galdarix.uhome.uplus.multiscreen.data.database;

import android.provider.BaseColumns;

/**
 * 保存卡片信息的数据库
 */
public final class UplusContract {

    /**
     * 设备列表
     */
    public static final class DeviceList implements BaseColumns {
        public static final String TABLE_NAME = "device_list";
        public static final String USER_ID = "user_id";
        public static final String DEVICE_LIST_JSON = "device_list_json";
    }
}
