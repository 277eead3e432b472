/*
 * Shared table and column names for the push-message table: DbHelper builds the table from them,
 * and DbProvider and Persistence query it with them. _ID is inherited from BaseColumns.
 */
package com.galdarix.uhome.uplustv.seasia.database;

import android.provider.BaseColumns;

/**
 * UPlusContract类、对外暴露表名和列名
 * *外界通过该类即可拿到对应表和字段名、进行增删改查等操作
 */
public final class UplusContract {

    /**
     * 该类定义了APP首页推送消息的列名、表名
     */
    public static final class HomeMessage implements BaseColumns {
        public static final String TABLE_NAME = "home_msg";
        public static final String MSG_TITLE = "msg_title";
        public static final String MSG_CONTENT = "msg_content";
        public static final String MSG_TYPE = "msg_type";
        public static final String MSG_DATE = "msg_date";
        public static final String MSG_USER_ID = "user_id";

    }
}
