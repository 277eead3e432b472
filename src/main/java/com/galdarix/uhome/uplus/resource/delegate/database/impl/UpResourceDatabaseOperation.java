package com.galdarix.uhome.uplus.resource.delegate.database.impl;

import android.database.sqlite.SQLiteDatabase;

/**
 * One unit of database work, run inside a transaction.
 */
interface UpResourceDatabaseOperation<T> {
    T operate(SQLiteDatabase db) throws Exception;
}
