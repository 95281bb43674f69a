/*
 * Stores and reads rows of the countries table through a shared RoomDatabase. The constructor
 * builds three reusable statement helpers: an insert-or-replace adapter, an update adapter keyed
 * on _id, and a shared UPDATE for the expanded flag. Each write method runs its helper inside a
 * begin, setTransactionSuccessful, end sequence, so an exception skips the success mark and the
 * transaction rolls back. getCountries reads on the calling thread, while getCountry gives its
 * query to CoroutinesRoom and returns through a continuation. Both reads map cursor columns to
 * CountriesEntity setters by column name, so those names must match the table.
 */
package com.valrotor.bbmap.db.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valrotor.bbmap.db.entity.CountriesEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Holds no state besides the database handle and the three statement helpers, all created once in
 * the constructor and reused on every call.
 */
public final class CountriesDao_Impl implements CountriesDao {
    private final RoomDatabase db;
    /**
     * Acquired at the start of each call and released afterwards, so the same compiled statement
     * can serve later calls.
     */
    private final SharedSQLiteStatement expandCountryStatement;
    private final EntityInsertionAdapter<CountriesEntity> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<CountriesEntity> updateAdapter;

    public CountriesDao_Impl(RoomDatabase roomDatabase) {
        this.db = roomDatabase;
        // INSERT OR REPLACE makes a row that conflicts on a key or unique column replace the
        // stored row instead of failing the insert.
        this.insertionAdapter = new EntityInsertionAdapter<CountriesEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // nullif(?, 0) binds NULL instead of 0 for _id, so an entity whose id is still 0
                // is never written with key 0. An id of 7 is bound unchanged as 7.
                return "INSERT OR REPLACE INTO `countries` (`_id`,`country_code`,`country_id`,`expanded`,`title`,`lat`,`lng`,`zoom`,`shown`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, CountriesEntity countriesEntity) {
                // Parameter indexes follow the column list in createQuery. Reordering one without
                // the other writes values into the wrong columns.
                supportSQLiteStatement.bindLong(1, countriesEntity.getId());
                // String columns bind NULL explicitly because bindString does not take a null
                // value.
                if (countriesEntity.getCountry_code() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, countriesEntity.getCountry_code());
                }
                if (countriesEntity.getCountry_id() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, countriesEntity.getCountry_id());
                }
                // expanded and shown are stored as integers. A shown value of 1 is what
                // getCountries selects on.
                supportSQLiteStatement.bindLong(4, countriesEntity.getExpanded());
                if (countriesEntity.getTitle() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, countriesEntity.getTitle());
                }
                supportSQLiteStatement.bindDouble(6, countriesEntity.getLat());
                supportSQLiteStatement.bindDouble(7, countriesEntity.getLng());
                // zoom is read back with getFloat, so only float precision survives a write and
                // read.
                supportSQLiteStatement.bindDouble(8, countriesEntity.getZoom());
                supportSQLiteStatement.bindLong(9, countriesEntity.getShown());
            }
        };
        // handle returns the number of changed rows. An entity whose id matches no row changes
        // nothing and raises no error.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<CountriesEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // The tenth parameter is the WHERE key. OR IGNORE skips the row on a constraint
                // conflict, as the DAO declares.
                return "UPDATE OR IGNORE `countries` SET `_id` = ?,`country_code` = ?,`country_id` = ?,`expanded` = ?,`title` = ?,`lat` = ?,`lng` = ?,`zoom` = ?,`shown` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, CountriesEntity countriesEntity) {
                // Setting _id to the same id it is matched on keeps the key as it is, so only the
                // other eight columns can change.
                supportSQLiteStatement.bindLong(1, countriesEntity.getId());
                if (countriesEntity.getCountry_code() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, countriesEntity.getCountry_code());
                }
                if (countriesEntity.getCountry_id() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, countriesEntity.getCountry_id());
                }
                supportSQLiteStatement.bindLong(4, countriesEntity.getExpanded());
                if (countriesEntity.getTitle() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, countriesEntity.getTitle());
                }
                supportSQLiteStatement.bindDouble(6, countriesEntity.getLat());
                supportSQLiteStatement.bindDouble(7, countriesEntity.getLng());
                supportSQLiteStatement.bindDouble(8, countriesEntity.getZoom());
                supportSQLiteStatement.bindLong(9, countriesEntity.getShown());
                supportSQLiteStatement.bindLong(10, countriesEntity.getId());
            }
        };
        // Matches on country_id rather than _id, so every row that shares the given country_id
        // receives the new expanded value.
        this.expandCountryStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE countries SET expanded=? WHERE country_id = ?";
            }
        };
    }

    @Override
    public void insertCountries(final CountriesEntity[] countriesEntityArr) {
        // All entities in the array are written in one transaction, so one failing row rolls back
        // the whole array. An empty array commits an empty transaction.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.insertionAdapter.insert(countriesEntityArr);
            // Reached only when every insert returned normally. Without this mark, endTransaction
            // rolls the writes back.
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void insert(final CountriesEntity countriesEntity) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.insertionAdapter.insert(countriesEntity);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void update(final CountriesEntity countriesEntity) {
        // update() ignores the changed-row count that handle returns, so callers cannot tell
        // whether the id matched a row.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            this.updateAdapter.handle(countriesEntity);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void expandCountry(String countryId, int expand) {
        this.db.assertNotSuspendingTransaction();
        // The statement is bound before the transaction opens and is released in finally even if
        // the update throws, so the shared statement is never left acquired.
        SupportSQLiteStatement acquire = this.expandCountryStatement.acquire();
        acquire.bindLong(1, expand);
        // A null countryId binds NULL, and country_id = NULL is never true in SQL, so no row is
        // updated.
        if (countryId == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, countryId);
        }
        this.db.beginTransaction();
        try {
            // The changed-row count is discarded, so a countryId that matches no row passes
            // silently.
            acquire.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.expandCountryStatement.release(acquire);
        }
    }

    @Override
    public List<CountriesEntity> getCountries() {
        // Reads the shown rows with no ORDER BY or LIMIT, so row order is whatever SQLite returns.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM countries WHERE shown = 1", 0);
        // Runs on the calling thread without an explicit transaction.
        this.db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.db, acquire, false, null);
        try {
            // Column indexes are resolved by name once before the loop. A missing column throws
            // instead of giving -1.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "_id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "country_code");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "country_id");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "expanded");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "title");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "lat");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "lng");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "zoom");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "shown");
            // The list is sized from the row count. A result with no rows gives an empty list,
            // never null.
            ArrayList<CountriesEntity> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                CountriesEntity countriesEntity = new CountriesEntity();
                countriesEntity.setId(query.getInt(columnIndexOrThrow));
                countriesEntity.setCountry_code(query.getString(columnIndexOrThrow2));
                countriesEntity.setCountry_id(query.getString(columnIndexOrThrow3));
                countriesEntity.setExpanded(query.getInt(columnIndexOrThrow4));
                countriesEntity.setTitle(query.getString(columnIndexOrThrow5));
                countriesEntity.setLat(query.getDouble(columnIndexOrThrow6));
                countriesEntity.setLng(query.getDouble(columnIndexOrThrow7));
                countriesEntity.setZoom(query.getFloat(columnIndexOrThrow8));
                countriesEntity.setShown(query.getInt(columnIndexOrThrow9));
                arrayList.add(countriesEntity);
            }
            return arrayList;
        } finally {
            // The cursor and the query object are both released even when mapping a row throws.
            query.close();
            acquire.release();
        }
    }

    @Override
    public Object getCountry(String countryId, Continuation<? super CountriesEntity> continuation) {
        // The query is acquired and bound on the caller's thread, then captured by the Callable,
        // which runs later.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * from countries WHERE country_id = ?", 1);
        if (countryId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, countryId);
        }
        // With inTransaction false, the Callable runs as a plain read and its return value resumes
        // the suspended caller through the continuation.
        return CoroutinesRoom.execute(this.db, false, new Callable<CountriesEntity>() {
            @Override
            public CountriesEntity call() throws Exception {
                CountriesEntity countriesEntity;
                Cursor query = DBUtil.query(CountriesDao_Impl.this.db, acquire, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "_id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "country_code");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "country_id");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "expanded");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "title");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "lat");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "lng");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "zoom");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "shown");
                    // Only the first matching row is mapped. If several rows share the country_id
                    // the others are ignored, and no match gives null.
                    if (query.moveToFirst()) {
                        countriesEntity = new CountriesEntity();
                        countriesEntity.setId(query.getInt(columnIndexOrThrow));
                        countriesEntity.setCountry_code(query.getString(columnIndexOrThrow2));
                        countriesEntity.setCountry_id(query.getString(columnIndexOrThrow3));
                        countriesEntity.setExpanded(query.getInt(columnIndexOrThrow4));
                        countriesEntity.setTitle(query.getString(columnIndexOrThrow5));
                        countriesEntity.setLat(query.getDouble(columnIndexOrThrow6));
                        countriesEntity.setLng(query.getDouble(columnIndexOrThrow7));
                        countriesEntity.setZoom(query.getFloat(columnIndexOrThrow8));
                        countriesEntity.setShown(query.getInt(columnIndexOrThrow9));
                    } else {
                        countriesEntity = null;
                    }
                    return countriesEntity;
                } finally {
                    query.close();
                    // Released inside the Callable because the query is used only when the
                    // Callable runs, not when getCountry returns.
                    acquire.release();
                }
            }
        }, continuation);
    }
}
