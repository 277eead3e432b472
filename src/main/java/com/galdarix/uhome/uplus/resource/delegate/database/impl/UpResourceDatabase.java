/*
 * Implements the database delegate on one SQLiteOpenHelper. Almost every operation passes a
 * callback to atomicOperate, which gets the writable database, runs the callback in its own
 * transaction, commits only when it returns normally, and otherwise logs the exception and yields
 * null. Resources and query conditions sit in separate tables joined through a relations table, so
 * relation inserts and the joined list search need ids taken from stored rows. The public begin,
 * setTransactionSuccessful and endTransaction methods let a caller wrap several calls in one outer
 * transaction. Android nests the inner transactions into it, and it rolls back if any inner one is
 * not marked successful.
 */
package com.galdarix.uhome.uplus.resource.delegate.database.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.delegate.database.UpDatabaseDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceQuery;

import java.util.ArrayList;
import java.util.List;

public class UpResourceDatabase implements
        UpDatabaseDelegate,
        UpResourceDatabaseTables {

    /**
     * The one helper behind every call; SQLiteOpenHelper caches the database it opens.
     */
    private final UpResourceSQLiteOpenHelper sqliteOpenHelper;

    public UpResourceDatabase(Context context, String dbName) {
        // Use default factory
        this.sqliteOpenHelper = new UpResourceSQLiteOpenHelper(context, dbName);
    }

    @Override
    public void emptyAllData() {
        // Drops and recreates all three tables in one transaction. SQLite schema changes are
        // transactional, so a failure rolls back to the old tables.
        atomicOperate(new UpResourceDatabaseOperation<Void>() {
            @Override
            public Void operate(SQLiteDatabase db) throws Exception {
                sqliteOpenHelper.doDelete(db);
                sqliteOpenHelper.onCreate(db);
                return null;
            }
        });
    }

    /**
     * Callers must pair this with endTransaction, calling setTransactionSuccessful in between to
     * commit.
     */
    @Override
    public void beginTransaction() {
        sqliteOpenHelper.getWritableDatabase().beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        sqliteOpenHelper.getWritableDatabase().setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        sqliteOpenHelper.getWritableDatabase().endTransaction();
    }

    /**
     * condition related
     */
    @Override
    public boolean insertResourceQuery(final UpResourceQuery query) {
        return atomicOperate(new UpResourceDatabaseOperation<Boolean>() {
            @Override
            public Boolean operate(SQLiteDatabase db) throws Exception {
                long result = db.insert(UpConditionTable.TABLE_NAME,
                        /* nullColumnHack */
                        null,
                        UpResourceCursorHelper.getConditionValues(query));
                // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure. A
                // second row with the same app version, condition and fromFunc breaks
                // idx_condition and yields false.
                return result != -1;
            }
        });
    }

    @Override
    public boolean deleteResourceQuery(UpResourceQuery query) {
        // Without an id, the row is matched on its three natural-key columns, which idx_condition
        // makes unique, so at most one row goes.
        if (query.getId() == null) {
            return deleteResourceQuery(query.getAppVersion(), query.getCondition(), query.getFromFunc());
        }
        return deleteResourceQuery(query.getId());
    }

    private boolean deleteResourceQuery(Long id) {
        // Goes through atomicDelete, so the result is true only if a row with that id was removed.
        return atomicDelete(UpConditionTable.TABLE_NAME, UpConditionTable.CN_ID + "=?", new String[]{id.toString()});
    }

    /**
     * fromFunc is bound as text because whereArgs are strings. SQLite applies the INTEGER column's
     * affinity to the bound value, so "3" matches a stored 3.
     */
    private boolean deleteResourceQuery(String appVersion, String condition, int fromFunc) {
        return atomicDelete(UpConditionTable.TABLE_NAME,
                UpConditionTable.CN_APP_VERSION + "=? AND " +
                        UpConditionTable.CN_CONDITION + "=? AND " +
                        UpConditionTable.CN_FROM_FUNC + "=?",
                new String[]{appVersion, condition, Integer.toString(fromFunc)});
    }

    @Override
    public boolean updateResourceQuery(final UpResourceQuery query) {
        // Boolean.TRUE.equals turns the null that atomicOperate returns after an exception into
        // false.
        return Boolean.TRUE.equals(atomicOperate(new UpResourceDatabaseOperation<Boolean>() {
            @Override
            public Boolean operate(SQLiteDatabase db) throws Exception {
                // Needs a stored id. A null id throws inside the callback, which atomicOperate
                // catches, so the method returns false.
                String[] args = new String[]{query.getId().toString()};
                // True only when a row with this id existed and was rewritten with all the
                // condition's current values.
                return db.update(UpConditionTable.TABLE_NAME,
                        /* ContentValues */
                        UpResourceCursorHelper.getConditionValues(query),
                        /* whereClause ?-type coding parameters */
                        UpConditionTable.CN_ID + "=?",
                        /* whereArgs replace ?-type coding parameters */
                        args) > 0;
            }
        }));
    }

    @Override
    public UpResourceQuery searchResourceQuery(final int fromFunc, final String appVersion, final String condition) {
        return atomicOperate(new UpResourceDatabaseOperation<UpResourceQuery>() {
            @Override
            public UpResourceQuery operate(SQLiteDatabase db) throws Exception {
                // A null column list selects every column, which toConditionList needs.
                final List<UpResourceQuery> result = UpResourceCursorHelper.toConditionList(
                        db.query(UpConditionTable.TABLE_NAME,
                                null,
                                /* The columns for the WHERE clause */
                                UpConditionTable.CN_APP_VERSION + "=? AND " +
                                        UpConditionTable.CN_CONDITION + "=? AND " +
                                        UpConditionTable.CN_FROM_FUNC + "=?",
                                /* The values for the WHERE clause */
                                new String[]{appVersion, condition, Integer.toString(fromFunc)},
                                /* don't group the rows */
                                null,
                                /* don't filter by row groups */
                                null,
                                /* The sort order */
                                null));
                // idx_condition allows at most one match, so the first row is the only row. No row
                // gives null.
                return !result.isEmpty() ? result.get(0) : null;
            }
        });
    }

    /**
     * resource related
     */
    @Override
    public boolean insertResourceInfo(final UpResourceInfo info) {
        return atomicOperate(new UpResourceDatabaseOperation<Boolean>() {
            @Override
            public Boolean operate(SQLiteDatabase db) throws Exception {
                long result = db.insert(UpResourceTable.TABLE_NAME,
                        /* nullColumnHack */
                        null,
                        UpResourceCursorHelper.getResourceValues(info));
                // As with conditions, a duplicate name, type and version breaks idx_resource and
                // insert returns -1, giving false.
                return result != -1;
            }
        });
    }

    @Override
    public boolean deleteResourceInfo(UpResourceInfo info) {
        // Without an id, the resource is matched on name, type and version, which idx_resource
        // makes unique.
        if (info.getId() == null) {
            return deleteResource(info.getName(), info.getType(), info.getVersion());
        }
        return deleteResource(info.getId());
    }

    private boolean deleteResource(Long id) {
        return atomicDelete(UpResourceTable.TABLE_NAME, UpResourceTable.CN_ID + "=?", new String[]{id.toString()});
    }

    /**
     * The argument order name, type, version matches the placeholders in the selection.
     */
    private boolean deleteResource(String name, String type, String version) {
        return atomicDelete(UpResourceTable.TABLE_NAME,
                UpResourceTable.CN_NAME + "=? AND " +
                        UpResourceTable.CN_TYPE + "=? AND " +
                        UpResourceTable.CN_VERSION + "=?",
                new String[]{name, type, version});
    }

    @Override
    public boolean updateResourceInfo(final UpResourceInfo info) {
        return Boolean.TRUE.equals(atomicOperate(new UpResourceDatabaseOperation<Boolean>() {
            @Override
            public Boolean operate(SQLiteDatabase db) throws Exception {
                // A null id throws here; atomicOperate catches it and the method returns false.
                String[] args = new String[]{info.getId().toString()};
                return db.update(UpResourceTable.TABLE_NAME,
                        /* ContentValues */
                        UpResourceCursorHelper.getResourceValues(info),
                        /* whereClause ?-type coding parameters */
                        UpResourceTable.CN_ID + "=?",
                        /* whereArgs replace ?-type coding parameters */
                        args) > 0;
            }
        }));
    }

    @Override
    public UpResourceInfo searchResourceInfo(final String type, final String name, final String version) {
        return atomicOperate(new UpResourceDatabaseOperation<UpResourceInfo>() {
            @Override
            public UpResourceInfo operate(SQLiteDatabase db) throws Exception {
                // The method takes type before name, but the selection lists name first, so args
                // are built as name, type, version to line up with the placeholders.
                String selection = UpResourceTable.CN_NAME + "=? AND " +
                        UpResourceTable.CN_TYPE + "=? AND " +
                        UpResourceTable.CN_VERSION + "=?";
                String[] args = new String[]{name, type, version};
                // searchResourceBySelection opens its own atomicOperate, which nests a transaction
                // inside the one already open here.
                List<UpResourceInfo> result = searchResourceBySelection(selection, args);
                return !result.isEmpty() ? result.get(0) : null;
            }
        });
    }


    /**
     * Builds the WHERE clause only from the filters given. type is used when non-null, even if
     * empty, while name is used only when not blank. With neither, the selection stays null and
     * every resource is returned. Example: type "x" and name "" give "r_type=?" with args ["x"].
     */
    @Override
    public List<UpResourceInfo> searchResourceList(String type, String name) {
        String selection = null;
        List<String> argsList = new ArrayList<>();
        if (type != null) {
            selection = appendResourceSelection(selection, UpResourceTable.CN_TYPE + "=?");
            argsList.add(type);
        }
        if (UpResourceHelper.isNotBlank(name)) {
            selection = appendResourceSelection(selection, UpResourceTable.CN_NAME + "=?");
            argsList.add(name);
        }
        // With no filters this passes an empty array alongside a null selection, which query
        // accepts.
        return searchResourceBySelection(selection, argsList.toArray(new String[0]));
    }

    @Override
    public List<UpResourceInfo> searchResourceList(final UpResourceQuery query) {
        // Returns null, not an empty list, when there is no stored condition to look up.
        if (query == null || query.getId() == null) {
            return null;
        }

        return atomicOperate(new UpResourceDatabaseOperation<List<UpResourceInfo>>() {
            @Override
            public List<UpResourceInfo> operate(SQLiteDatabase db) throws Exception {
                // Implicit join pairs each resource with its relation rows and keeps those whose
                // condition id matches. SELECT * also returns the relation columns, which
                // toResourceList ignores.
                Cursor cursor = db.rawQuery(
                        "SELECT * FROM " + UpResourceTable.TABLE_NAME + ", " + UpMatchingTable.TABLE_NAME +
                                " WHERE " + UpMatchingTable.CN_CONDITION_ID + "=? AND " +
                                UpResourceTable.CN_ID + "=" + UpMatchingTable.CN_RESOURCE_ID + ";",
                        new String[]{query.getId().toString()});
                return UpResourceCursorHelper.toResourceList(cursor);
            }
        });
    }

    /**
     * Joins clauses with AND. For example, null plus "r_type=?" gives "r_type=?", and adding
     * "r_name=?" gives "r_type=? AND r_name=?".
     */
    private String appendResourceSelection(final String selection, final String specifiedSelection) {
        return !UpResourceHelper.isBlank(selection) ? selection + " AND " + specifiedSelection : specifiedSelection;
    }

    /**
     * Shared by both resource searches. It runs in its own transaction, nested when the caller
     * already holds one.
     */
    private List<UpResourceInfo> searchResourceBySelection(final String selection, final String[] selectionArgs) {
        return atomicOperate(new UpResourceDatabaseOperation<List<UpResourceInfo>>() {
            @Override
            public List<UpResourceInfo> operate(SQLiteDatabase db) throws Exception {
                Cursor cursor = db.query(UpResourceTable.TABLE_NAME,
                        null,
                        /* The columns for the WHERE clause */
                        selection,
                        /* The values for the WHERE clause */
                        selectionArgs,
                        /* don't group the rows */
                        null,
                        /* don't filter by row groups */
                        null,
                        /* The sort order */
                        null);
                return UpResourceCursorHelper.toResourceList(cursor);
            }
        });
    }

    /**
     * matching related
     */
    @Override
    public boolean insertRelation(final UpResourceQuery query, final UpResourceInfo info) {
        // Both objects must already carry stored ids. A null id breaks the NOT NULL columns, and a
        // repeated pair breaks idx_relation; either way insert returns -1 and this returns false.
        return atomicOperate(new UpResourceDatabaseOperation<Boolean>() {
            @Override
            public Boolean operate(SQLiteDatabase db) throws Exception {
                ContentValues cv = new ContentValues();
                cv.put(UpMatchingTable.CN_CONDITION_ID, query.getId());
                cv.put(UpMatchingTable.CN_RESOURCE_ID, info.getId());
                long result = db.insert(UpMatchingTable.TABLE_NAME,
                        /* nullColumnHack */
                        null,
                        cv);
                return result != -1;
            }
        });
    }

    @Override
    public boolean deleteRelation(final UpResourceQuery query) {
        // Runs outside atomicOperate, so a null id throws straight to the caller rather than being
        // logged.
        final String[] args = new String[]{query.getId().toString()};
        // Counts this condition's relation rows first, so that having nothing to delete can be
        // told apart from a failed delete.
        int count = atomicOperate(new UpResourceDatabaseOperation<Integer>() {
            @Override
            public Integer operate(SQLiteDatabase db) throws Exception {
                Cursor cursor = db.query(UpMatchingTable.TABLE_NAME,
                        new String[]{"count(*) matching_count"},
                        /* The columns for the WHERE clause */
                        UpMatchingTable.CN_CONDITION_ID + "=?",
                        /* The values for the WHERE clause */
                        args,
                        /* don't group the rows */
                        null,
                        /* don't filter by row groups */
                        null,
                        /* The sort order */
                        null);
                // count(*) always yields one row, so -1 remains only when no cursor came back.
                int result = -1;
                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            result = cursor.getInt(cursor.getColumnIndex("matching_count"));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                return result;
            }
        });
        // With no relations the method reports success. Otherwise it returns atomicDelete's
        // result, true when at least one row went; for example, a count of 3 deletes those rows.
        boolean result = true;
        if (count > 0) {
            result = atomicDelete(UpMatchingTable.TABLE_NAME, UpMatchingTable.CN_CONDITION_ID + "=?", args);
        }
        return result;
    }

    /**
     * Each delete runs in its own transaction and logs the table and row count. It returns true
     * only when at least one row was removed, so deleting a missing row gives false.
     */
    private boolean atomicDelete(final String table, final String where, final String[] whereArgs) {
        return atomicOperate(new UpResourceDatabaseOperation<Boolean>() {
            @Override
            public Boolean operate(SQLiteDatabase db) throws Exception {
                int effectRows = db.delete(table, where, whereArgs);
                UpResourceLog.logger().warn("atomicDelete: {} -> {}", table, effectRows);
                return effectRows > 0;
            }
        });
    }

    private <T> T atomicOperate(UpResourceDatabaseOperation<T> operate) {
        T result = null;
        SQLiteDatabase database = sqliteOpenHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            result = operate.operate(database);
            // Reached only when the callback returns normally. If the callback throws, this is
            // skipped and endTransaction rolls the work back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception stops here. Callers see a null result, which a generic Boolean or
            // Integer result turns into null as well.
            UpResourceLog.logger().warn(e.getMessage(), e);
        } finally {
            // Always balances the beginTransaction above, whether the callback succeeded or not.
            database.endTransaction();
        }
        return result;
    }

}
