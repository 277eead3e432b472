/*
 * Stores analytics events and traces in one SQLite database through a process-wide singleton and
 * reads them back in capped batches. getInstance builds the instance once and then purges rows
 * older than 30 days from both tables. Callers list the keys first (getUids, getBids), fetch up to
 * 50 rows per key, then delete the fetched rows by id. Inserts, queries and deletes synchronize on
 * the instance and share one writable handle. Repeated query failures drop and recreate the
 * affected table, losing its rows.
 */
package com.galdarix.uhome.analytics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalteno.library.common.log.Logger2;
import com.galdarix.library.common.util.CollectionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TraceStorage {
	//event
	private static final String TABLE_NAME = "uanalytics_table";
	private static final String FIELD_ITEM_ID = "item_id";
	private static final String FIELD_SESSION = "session";
	private static final String FIELD_CONTENTDATA = "contentdata";
	private static final String FIELD_UID = "uid";
	private static final String FIELD_TIME_DATE = "timedate";
	private static final String FIELD_CMD = "cmd";

	//trace
	private static final String TRACE_TABLE_NAME = "trace";
	private static final String TRACE_CONTENT = "trace_content";
	private static final String TRACE_BID = "b_id";
	private static final String TRACE_time = "timestamp";

	/**
	 * The l suffix makes the product long: 30 days is 2,592,000,000 ms, which is above the int
	 * maximum of 2,147,483,647.
	 */
	private static final long TRACE_TTL = 1000l * 60 * 60 * 24 * 30;//30天
	/**
	 * Row cap per key for each fetch, passed as the SQL LIMIT.
	 */
	private static final int MAX_ITEM_PER_TIME = 50;
	/**
	 * The counters are post-incremented and compared with >, so a table reset happens on the 52nd
	 * counted failure. Successful queries do not clear the count.
	 */
	private static final int MAX_GET_FAILURES = 50;
	/**
	 * volatile so that the unsynchronized first check in getInstance sees a fully built instance.
	 */
	private static volatile TraceStorage instance;
	private TraceDatabaseHelper helper;
	private SQLiteDatabase database;
	//事件get失败计数
	private int eventQueryFailures;
	//Trace get失败计数
	private int traceQueryFailures;

	/**
	 * Opens one writable handle for the life of the singleton; getWritableDatabase creates the
	 * file or runs onUpgrade as needed.
	 */
	private TraceStorage(Context context) {
		helper = new TraceDatabaseHelper(context);
		database = helper.getWritableDatabase();
		eventQueryFailures = 0;
		traceQueryFailures = 0;
	}

	/**
	 * Double-checked locking: only the first call builds the instance from the application
	 * context, and only then are the old rows purged.
	 */
	public static final TraceStorage getInstance(Context context) {
		if (instance != null) {
			return instance;
		}
		synchronized (TraceStorage.class) {
			if (instance == null) {
				instance = new TraceStorage(context.getApplicationContext());
				instance.deleteOverdueTraces();
				instance.deleteOverdueEvents();
			}
		}
		return instance;
	}

	private synchronized void deleteOverdueTraces() {
		try {
			// Trace timestamps are compared as milliseconds. For example, at now = 3,000,000,000
			// the cutoff is 408,000,000, and earlier rows are deleted.
			int count = database.delete(TRACE_TABLE_NAME, TRACE_time + "<?", new String[]{(System.currentTimeMillis() - TRACE_TTL) + ""});
			if (count > 0) {
				Logger2.debug("del overdue trace db item count = " + count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void deleteOverdueEvents() {
		try {
			// timedate is stored as local "yyyy-MM-dd HH:mm:ss" text, the same shape that
			// datetime(..., 'localtime') produces, so the text comparison follows time order.
			int count = database.delete(TABLE_NAME, FIELD_TIME_DATE + " < datetime('now', '-30 day', 'localtime')", null);
			if (count > 0) {
				Logger2.debug("del overdue event db item count = " + count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null item, an empty business id or empty content logs a warning and returns false without
	 * touching the database.
	 */
	public synchronized boolean insertTrace(TraceItem item) {
		if (item == null) {
			Logger2.warning("insert one trace with null");
			return false;
		}
		if (TextUtils.isEmpty(item.getBusinessId())) {
			Logger2.warning("insert one trace fail because bid == null");
			return false;
		}
		if (item.getContent() == null || item.getContent().length == 0) {
			Logger2.warning("insert one trace fail bid:%s  with null content", item.getBusinessId());
			return false;
		}
		try {
			ContentValues values = new ContentValues();
			values.put(TRACE_CONTENT, item.getContent());
			values.put(TRACE_time, item.getTimestamp());
			values.put(TRACE_BID, item.getBusinessId());
			database.insert(TRACE_TABLE_NAME, null, values);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A null item throws inside the try and yields false. The time written is the moment of
	 * insertion, not a value taken from the item.
	 */
	public synchronized boolean insertEvent(EventItem item) {
		try {
			// This pattern must match the datetime() comparison in deleteOverdueEvents.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ContentValues values = new ContentValues();
			values.put(FIELD_SESSION, item.getSession());
			values.put(FIELD_CONTENTDATA, item.getContentData());
			values.put(FIELD_UID, item.getUid());
			values.put(FIELD_TIME_DATE, sdf.format(new Date()));
			values.put(FIELD_CMD, item.getCmd());
			database.insert(TABLE_NAME, null, values);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized void deleteEvents(ArrayList<EventItem> events) {

		if (CollectionUtil.isNullOrEmpty(events)) {
			return;
		}

		// All deletes share one transaction. If any of them throws, setTransactionSuccessful is
		// skipped and endTransaction rolls back the whole batch.
		database.beginTransaction();
		try {
			for (int i = 0; i < events.size(); i++) {
				database.delete(TABLE_NAME, FIELD_ITEM_ID + "=?",
						new String[]{events.get(i).getId() + ""});
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	public synchronized void deleteTraces(ArrayList<TraceItem> traces) {
		if (CollectionUtil.isNullOrEmpty(traces)) {
			return;
		}

		database.beginTransaction();
		try {
			for (int i = 0; i < traces.size(); i++) {
				database.delete(TRACE_TABLE_NAME, "id=?",
						new String[]{traces.get(i).getId() + ""});
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * First lists the uid's distinct sessions with GROUP BY, then reads each session's oldest rows
	 * by item_id, at most 50 per session. For example, 120 rows in session 7 and 3 in session 9
	 * give {"7": 50 items, "9": 3 items}. After an exception, the partly filled map is returned.
	 */
	public synchronized Map<String/* session */, ArrayList<EventItem>> getEventsByUid(String uid) {
		Map<String, ArrayList<EventItem>> m = new HashMap<>();
		Cursor cursor = null;
		Cursor c = null;
		try {
			cursor = database.query(TABLE_NAME, new String[]{FIELD_SESSION}, FIELD_UID + "=?", new String[]{uid}, FIELD_SESSION, null, null, null);
			while (cursor.moveToNext()) {
				String session = cursor.getLong(cursor.getColumnIndex(FIELD_SESSION)) + "";
				c = database.query(TABLE_NAME, null,
						FIELD_SESSION + "=? and " + FIELD_UID + " = ?",
						new String[]{session, uid}, null, null, FIELD_ITEM_ID,
						MAX_ITEM_PER_TIME + "");

				ArrayList<EventItem> thisSession = new ArrayList<>();
				while (c.moveToNext()) {
					EventItem item = new EventItem();
					item.setId(c.getInt(c.getColumnIndex(FIELD_ITEM_ID)));
					item.setSession(c.getLong(c.getColumnIndex(FIELD_SESSION)));
					item.setContentData(c.getBlob(c.getColumnIndex(FIELD_CONTENTDATA)));
					item.setUid(c.getString(c.getColumnIndex(FIELD_UID)));
					item.setCmd(c.getInt(c.getColumnIndex(FIELD_CMD)));
					thisSession.add(item);
				}
				// Closed inside the loop because c is reassigned on each pass; the finally block
				// reaches only the last cursor.
				c.close();

				m.put(session, thisSession);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Counts the failure. Once past the threshold, the event table is dropped and
			// recreated, and all its events are lost.
			if (eventQueryFailures++ > MAX_GET_FAILURES) {
				resetTable(TABLE_NAME);
				eventQueryFailures = 0;
			}
		} finally {
			if (c != null) {
				c.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return m;
	}

	public synchronized ArrayList<TraceItem> getTracesByBid(String bid) {
		ArrayList<TraceItem> traces = new ArrayList<>();
		Cursor c = null;
		try {
			c = database.query(TRACE_TABLE_NAME, null,
					TRACE_BID + "=?",
					new String[]{bid}, null, null, "id",
					MAX_ITEM_PER_TIME + "");

			while (c.moveToNext()) {
				TraceItem item = new TraceItem();
				item.setContent(c.getBlob(c.getColumnIndex(TRACE_CONTENT)));
				item.setTimestamp(c.getLong(c.getColumnIndex(TRACE_time)));
				item.setId(c.getInt(c.getColumnIndex("id")));
				item.setBusinessId(c.getString(c.getColumnIndex(TRACE_BID)));
				traces.add(item);
			}
			c.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (traceQueryFailures++ > MAX_GET_FAILURES) {
				resetTable(TRACE_TABLE_NAME);
				traceQueryFailures = 0;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return traces;
	}

	public synchronized ArrayList<String> getUids() {
		ArrayList<String> uids = new ArrayList<>();
		Cursor c = null;
		try {
			// distinct = true with ordering by uid returns each uid once, sorted.
			c = database.query(true, TABLE_NAME, new String[]{FIELD_UID}, null, null, null, null, FIELD_UID, null);
			while (c.moveToNext()) {
				uids.add(c.getString(c.getColumnIndex(FIELD_UID)));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (eventQueryFailures++ > MAX_GET_FAILURES) {
				resetTable(TABLE_NAME);
				eventQueryFailures = 0;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return uids;
	}

	public synchronized ArrayList<String> getBids() {
		ArrayList<String> bids = new ArrayList<>();
		Cursor c = null;
		try {
			c = database.query(true, TRACE_TABLE_NAME, new String[]{TRACE_BID}, null, null, null, null, TRACE_BID, null);
			while (c.moveToNext()) {
				bids.add(c.getString(c.getColumnIndex(TRACE_BID)));
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (traceQueryFailures++ > MAX_GET_FAILURES) {
				resetTable(TRACE_TABLE_NAME);
				traceQueryFailures = 0;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bids;
	}

	/**
	 * helper.onCreate uses IF NOT EXISTS, so only the dropped table is recreated and the other
	 * table keeps its rows. This method is not synchronized itself; its callers here hold the
	 * instance lock.
	 */
	public void resetTable(String tableName) {
		try {
			database.execSQL("DROP TABLE IF EXISTS " + tableName);
			helper.onCreate(database);
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.error("terrible situation database reset error!!!");
		}
	}
}
