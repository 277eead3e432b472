/*
 * Creates the SQLite file shared by event and trace storage and defines its two tables.
 */
package com.galdarix.uhome.analytics.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TraceDatabaseHelper extends SQLiteOpenHelper {

	public TraceDatabaseHelper(Context context) {
		// Version 3: opening a file created with a lower version runs onUpgrade.
		this(context, "analytics_trace.db", null, 3);
	}

	public TraceDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both statements use IF NOT EXISTS, so TraceStorage.resetTable can call onCreate after
		// dropping only one table.
		db.execSQL("CREATE TABLE IF NOT EXISTS trace (id Integer primary key autoincrement, "
				+ "trace_content byte, b_id text, timestamp long);");

		db.execSQL("CREATE TABLE IF NOT EXISTS uanalytics_table(" +
				"item_id integer primary key autoincrement, " +
				"session bigint," +
				"contentdata byte," +
				"uid TEXT, " +
				"timedate time, " +
				"cmd int)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops both tables and recreates them, so all stored events and traces are
		// discarded.
		if (newVersion > oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS trace");
			db.execSQL("DROP TABLE IF EXISTS uanalytics_table");
			this.onCreate(db);
		}
	}
}
