/*
 * Stores and reads offline map rows in the SQLite table `offline_maps` through Room, mapping one
 * entity type column for column. Whole rows go in through an insert-or-replace adapter or an
 * update adapter keyed on `_id`. Single fields are patched by pooled UPDATE statements keyed on
 * `code`; each runs in its own transaction and is released in a finally block. Reads come back as
 * a blocking list, as suspending single-row lookups through CoroutinesRoom, or as paging factories
 * whose sources reload when the table changes. The integer `state` column decides which rows the
 * download updates and the list queries touch.
 */
package com.valrotor.bbmap.db.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valrotor.bbmap.db.entity.OfflineMapEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Holds one RoomDatabase plus adapters and prepared statements built once in the constructor and
 * reused by every call on this instance. The six blocking writes keyed on `code` follow one order:
 * assert no suspending transaction, acquire a statement, bind, begin a transaction, execute, mark
 * success, then end the transaction and release the statement in finally. Every query that returns
 * OfflineMapEntity maps all 34 columns of a cursor row onto a new entity through its setters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineMapsDao_Impl implements OfflineMapsDao {
  // Every transaction, query, statement compilation and table-invalidation hook in this class goes
  // through this one database.
  private final RoomDatabase __db;

  // Writes a whole entity with INSERT OR REPLACE, so a row that clashes on the primary key or
  // another unique constraint is removed and the new values take its place, and the insert does
  // not fail. The `nullif(?, 0)` wrapper turns an id of 0 into NULL for `_id`, so an entity still
  // carrying id 0 is written with a NULL key rather than the literal 0.
  private final EntityInsertionAdapter<OfflineMapEntity> __insertionAdapterOfOfflineMapEntity;

  // Rewrites all 34 columns of the row whose `_id` equals the entity's id. The id is bound twice,
  // once as the new `_id` and once as the key, so the key itself never changes. An entity with no
  // matching row changes nothing and raises no error.
  private final EntityDeletionOrUpdateAdapter<OfflineMapEntity> __updateAdapterOfOfflineMapEntity;

  // Pooled statement that starts a download for one `code`. As with the other
  // SharedSQLiteStatement fields, acquire hands out a compiled statement and a matching release
  // must follow, which each caller here does in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfStartDownloadOfflineMap;

  // Pooled statement that requeues the spots part on every row in state 4 or 6; it takes no `code`
  // argument.
  private final SharedSQLiteStatement __preparedStmtOfRedownloadOfflineMapSpots;

  // Pooled statement that resets a row's download bookkeeping and leaves the row in the table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOfflineMap;

  // Pooled statement that overwrites `state` for one `code`; its first parameter is the state and
  // its second the code.
  private final SharedSQLiteStatement __preparedStmtOfUpdateOfflineMapState;

  // Pooled statement that stores a downloaded size in `skm_dl_size` for one code; the value
  // replaces the old one.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSkMapDownloadedSize;

  // Pooled statement that writes `spots_dl_size` for one code, in the same replace-not-add manner.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSpotsDownloadedSize;

  // Pooled statement that writes `thumb_dl_size` for one code.
  private final SharedSQLiteStatement __preparedStmtOfUpdateThumbsDownloadedSize;

  // Builds the two entity adapters and seven shared statements around the given database. No SQL
  // is compiled here, because each createQuery runs only when its statement is first acquired. A
  // newly built DAO therefore does no database work until a method is called.
  public OfflineMapsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineMapEntity = new EntityInsertionAdapter<OfflineMapEntity>(__db) {
      @Override
      public String createQuery() {
        // Lists 34 columns and 34 placeholders in one fixed order. The bind method below must use
        // indexes 1 to 34 in exactly this order, so adding or reordering a column means changing
        // both this list and every bind index after it.
        return "INSERT OR REPLACE INTO `offline_maps` (`_id`,`code`,`gid`,`gtype`,`lat_max`,`lat_min`,`lng_max`,`lng_min`,`lat`,`lng`,`zoom`,`title`,`subtitle`,`level`,`parent_code`,`skm_size`,`skm_version`,`skm_dl_version`,`skm_dl_path`,`skm_dl_size`,`skm_state`,`spots_size`,`spots_version`,`spots_dl_version`,`spots_dl_path`,`spots_dl_size`,`spots_state`,`thumb_size`,`thumb_version`,`thumb_dl_version`,`thumb_dl_path`,`thumb_dl_size`,`thumb_state`,`state`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineMapEntity value) {
        // The id is bound as a long. The SQL's nullif maps 0 to NULL, while any other id, say 7,
        // is written as 7 and replaces an existing row 7.
        stmt.bindLong(1, value.getId());
        // Each nullable text field is checked first because bindString does not accept a null
        // argument. NULL has to go through bindNull at the same index.
        if (value.getCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCode());
        }
        if (value.getGid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGid());
        }
        if (value.getGtype() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGtype());
        }
        // Bounding box and centre coordinates are primitives, so they need no null check. They are
        // bound as doubles at indexes 5 to 10 in the order lat_max, lat_min, lng_max, lng_min,
        // lat, lng.
        stmt.bindDouble(5, value.getLat_max());
        stmt.bindDouble(6, value.getLat_min());
        stmt.bindDouble(7, value.getLng_max());
        stmt.bindDouble(8, value.getLng_min());
        stmt.bindDouble(9, value.getLat());
        stmt.bindDouble(10, value.getLng());
        // Zoom is a float on the entity, and the readers fetch it back with getFloat. Here it is
        // widened to double for binding.
        stmt.bindDouble(11, value.getZoom());
        if (value.getTitle() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTitle());
        }
        if (value.getSubtitle() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSubtitle());
        }
        // Level is an int widened to long. Primitive fields like this one can never bind NULL.
        stmt.bindLong(14, value.getLevel());
        if (value.getParent_code() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getParent_code());
        }
        // From index 16 the three downloadable parts share one layout of six columns: size,
        // version, dl_version, dl_path, dl_size and state. The skm part uses 16 to 21, spots uses
        // 22 to 27 and thumb uses 28 to 33.
        stmt.bindLong(16, value.getSkm_size());
        if (value.getSkm_version() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSkm_version());
        }
        if (value.getSkm_dl_version() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSkm_dl_version());
        }
        // dl_path is nullable like the version fields, so an entity without a path stores NULL in
        // this column.
        if (value.getSkm_dl_path() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSkm_dl_path());
        }
        // skm_dl_size is a long. startDownloadOfflineMap and deleteOfflineMap can later set it
        // back to 0 through their own statements.
        stmt.bindLong(20, value.getSkm_dl_size());
        // Among the fixed statements in this class, only deleteOfflineMap writes skm_state, and it
        // sets the value to 0. Other values arrive only through whole-entity writes.
        stmt.bindLong(21, value.getSkm_state());
        stmt.bindLong(22, value.getSpots_size());
        if (value.getSpots_version() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getSpots_version());
        }
        if (value.getSpots_dl_version() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getSpots_dl_version());
        }
        if (value.getSpots_dl_path() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getSpots_dl_path());
        }
        stmt.bindLong(26, value.getSpots_dl_size());
        // Unlike the other two part states, spots_state is also set to 1 by
        // redownloadOfflineMapSpots.
        stmt.bindLong(27, value.getSpots_state());
        // The thumb group begins at index 28 with thumb_size.
        stmt.bindLong(28, value.getThumb_size());
        if (value.getThumb_version() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getThumb_version());
        }
        if (value.getThumb_dl_version() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getThumb_dl_version());
        }
        if (value.getThumb_dl_path() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getThumb_dl_path());
        }
        stmt.bindLong(32, value.getThumb_dl_size());
        stmt.bindLong(33, value.getThumb_state());
        // The overall `state` goes last, at 34. It is the column the shared statements and the
        // list queries filter on.
        stmt.bindLong(34, value.getState());
      }
    };
    this.__updateAdapterOfOfflineMapEntity = new EntityDeletionOrUpdateAdapter<OfflineMapEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR IGNORE, as the DAO declares, a constraint violation skips the row without an
        // error. The key is matched by the final WHERE parameter.
        return "UPDATE OR IGNORE `offline_maps` SET `_id` = ?,`code` = ?,`gid` = ?,`gtype` = ?,`lat_max` = ?,`lat_min` = ?,`lng_max` = ?,`lng_min` = ?,`lat` = ?,`lng` = ?,`zoom` = ?,`title` = ?,`subtitle` = ?,`level` = ?,`parent_code` = ?,`skm_size` = ?,`skm_version` = ?,`skm_dl_version` = ?,`skm_dl_path` = ?,`skm_dl_size` = ?,`skm_state` = ?,`spots_size` = ?,`spots_version` = ?,`spots_dl_version` = ?,`spots_dl_path` = ?,`spots_dl_size` = ?,`spots_state` = ?,`thumb_size` = ?,`thumb_version` = ?,`thumb_dl_version` = ?,`thumb_dl_path` = ?,`thumb_dl_size` = ?,`thumb_state` = ?,`state` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineMapEntity value) {
        // Indexes 1 to 34 mirror the insert binding exactly, so the SET list and this bind order
        // must change together.
        stmt.bindLong(1, value.getId());
        if (value.getCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCode());
        }
        if (value.getGid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGid());
        }
        if (value.getGtype() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGtype());
        }
        // Coordinates are bound without range checks, so any double is stored as given.
        stmt.bindDouble(5, value.getLat_max());
        stmt.bindDouble(6, value.getLat_min());
        stmt.bindDouble(7, value.getLng_max());
        stmt.bindDouble(8, value.getLng_min());
        stmt.bindDouble(9, value.getLat());
        stmt.bindDouble(10, value.getLng());
        stmt.bindDouble(11, value.getZoom());
        if (value.getTitle() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTitle());
        }
        if (value.getSubtitle() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getSubtitle());
        }
        stmt.bindLong(14, value.getLevel());
        if (value.getParent_code() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getParent_code());
        }
        // skm_size at 16 opens the first six-column part group, in the same layout as the insert.
        stmt.bindLong(16, value.getSkm_size());
        if (value.getSkm_version() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSkm_version());
        }
        if (value.getSkm_dl_version() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSkm_dl_version());
        }
        if (value.getSkm_dl_path() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSkm_dl_path());
        }
        stmt.bindLong(20, value.getSkm_dl_size());
        stmt.bindLong(21, value.getSkm_state());
        stmt.bindLong(22, value.getSpots_size());
        if (value.getSpots_version() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getSpots_version());
        }
        if (value.getSpots_dl_version() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getSpots_dl_version());
        }
        if (value.getSpots_dl_path() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getSpots_dl_path());
        }
        stmt.bindLong(26, value.getSpots_dl_size());
        stmt.bindLong(27, value.getSpots_state());
        stmt.bindLong(28, value.getThumb_size());
        if (value.getThumb_version() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getThumb_version());
        }
        if (value.getThumb_dl_version() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getThumb_dl_version());
        }
        if (value.getThumb_dl_path() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getThumb_dl_path());
        }
        stmt.bindLong(32, value.getThumb_dl_size());
        stmt.bindLong(33, value.getThumb_state());
        stmt.bindLong(34, value.getState());
        // Index 35 fills the WHERE `_id` = ? placeholder with the same id bound at index 1, which
        // is why the key never moves.
        stmt.bindLong(35, value.getId());
      }
    };
    // Moves one map, selected by `code`, into state 1 and zeroes its three downloaded sizes, but
    // only when its current state is 0 or 4. A row in any other state, for example 2, is left as
    // it is, and the call returns 0.
    this.__preparedStmtOfStartDownloadOfflineMap = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The parentheses keep the `code` test applied to both state alternatives. Without them,
        // `code = ? AND state=0 OR state=4` would also match every row in state 4 whatever its
        // code.
        final String _query = "UPDATE offline_maps SET state=1, skm_dl_size=0, spots_dl_size=0, thumb_dl_size=0 WHERE code = ? AND (state=0 OR state=4)";
        return _query;
      }
    };
    // Affects every row whose state is 4 or 6, not just one map. Each such row goes back to state
    // 1 with spots_state 1 and spots_dl_size 0, while its skm and thumb columns keep their values.
    this.__preparedStmtOfRedownloadOfflineMapSpots = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE offline_maps SET state=1, spots_dl_size=0, spots_state=1 WHERE state=4 OR state=6";
        return _query;
      }
    };
    // Clears a map's download progress without removing the row. All four state columns and all
    // three downloaded sizes go to 0 for the given code, and the other columns keep their values.
    // With state 0 the row drops out of getUsedOfflineMaps and matches startDownloadOfflineMap's
    // condition again.
    this.__preparedStmtOfDeleteOfflineMap = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE offline_maps SET skm_state=0, spots_state=0, thumb_state=0, state=0, skm_dl_size=0, spots_dl_size=0, thumb_dl_size=0 WHERE code = ?";
        return _query;
      }
    };
    // Sets `state` to any given integer for one code, with no check of the current value, unlike
    // the start statement.
    this.__preparedStmtOfUpdateOfflineMapState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE offline_maps SET state=? WHERE code = ?";
        return _query;
      }
    };
    // The size written replaces the stored skm_dl_size and is not added to it, so each call must
    // carry the full current total rather than an increment.
    this.__preparedStmtOfUpdateSkMapDownloadedSize = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE offline_maps SET skm_dl_size=? WHERE code = ?";
        return _query;
      }
    };
    // Same shape as the skm size statement but targets spots_dl_size; the three size statements
    // differ only in the column they set.
    this.__preparedStmtOfUpdateSpotsDownloadedSize = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE offline_maps SET spots_dl_size=? WHERE code = ?";
        return _query;
      }
    };
    // Besides this statement, startDownloadOfflineMap and deleteOfflineMap are the only other
    // shared statements here that touch thumb_dl_size, and both set it to 0.
    this.__preparedStmtOfUpdateThumbsDownloadedSize = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE offline_maps SET thumb_dl_size=? WHERE code = ?";
        return _query;
      }
    };
  }

  // Runs one insert-or-replace inside its own transaction and returns nothing, so the caller never
  // learns the assigned row id.
  @Override
  public void insert(final OfflineMapEntity offlineMapEntity) {
    // Throws if the current thread holds a suspending transaction, so this blocking write cannot
    // run inside a coroutine transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOfflineMapEntity.insert(offlineMapEntity);
      // This line is reached only if the insert returns normally. If the insert throws, the
      // transaction is not marked successful and the exception propagates.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction always runs. It commits when the transaction was marked successful and
      // rolls back otherwise. Inside an outer transaction, the write becomes permanent only when
      // that outer transaction commits.
      __db.endTransaction();
    }
  }

  // Rewrites a whole row by `_id` in its own transaction, following the same begin, mark-success,
  // end order as insert.
  @Override
  public void update(final OfflineMapEntity offlineMapEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, but the count is dropped here. Callers
      // therefore cannot tell whether any row matched the entity's id.
      __updateAdapterOfOfflineMapEntity.handle(offlineMapEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows moved into state 1. This is 1 for a single map in state 0 or 4, and
  // 0 when the code is unknown or the map is in another state. The count exceeds 1 only if several
  // rows share the code.
  @Override
  public int startDownloadOfflineMap(final String code) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction begins; binding only sets
    // parameters and does not touch the database.
    final SupportSQLiteStatement _stmt = __preparedStmtOfStartDownloadOfflineMap.acquire();
    int _argIndex = 1;
    // A null code is bound as NULL. Because `code = NULL` is never true in SQL, such a call
    // updates nothing and returns 0.
    if (code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, code);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns how many rows this UPDATE changed, and that count becomes the
      // method's result.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction comes before release, so the statement goes back to the pool only once the
      // transaction is over. Both run even when the update throws.
      __db.endTransaction();
      __preparedStmtOfStartDownloadOfflineMap.release(_stmt);
    }
  }

  // Suspending write that runs its Callable through CoroutinesRoom.execute with inTransaction set
  // to true, which puts it on Room's transaction dispatcher. The returned Object is either the
  // suspension marker or the Integer row count, following Kotlin's continuation convention. This
  // path makes no assertNotSuspendingTransaction call.
  @Override
  public Object redownloadOfflineMapSpots(final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The statement is acquired inside call(), on the thread that runs the Callable. There are
        // no arguments to bind.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRedownloadOfflineMapSpots.acquire();
        __db.beginTransaction();
        try {
          // The int row count is boxed to Integer for the Callable; three rows in state 4 or 6
          // give 3.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfRedownloadOfflineMapSpots.release(_stmt);
        }
      }
    }, continuation);
  }

  // Returns how many rows with the given code were reset. The row is kept, so a later
  // getOfflineMap for the same code still finds it, now with state 0.
  @Override
  public int deleteOfflineMap(final String code) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOfflineMap.acquire();
    int _argIndex = 1;
    if (code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, code);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOfflineMap.release(_stmt);
    }
  }

  // Parameters arrive as (code, state) but are bound in SQL order, with state at 1 and code at 2.
  // For example, updateOfflineMapState with code ab and state 3 binds 3, then ab, and sets state 3
  // on every row whose code is ab.
  @Override
  public int updateOfflineMapState(final String code, final int state) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOfflineMapState.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, state);
    _argIndex = 2;
    if (code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, code);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateOfflineMapState.release(_stmt);
    }
  }

  // Writes the size as given into skm_dl_size and returns the count of rows with that code; a null
  // code matches nothing and returns 0.
  @Override
  public int updateSkMapDownloadedSize(final String code, final long size) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSkMapDownloadedSize.acquire();
    int _argIndex = 1;
    // Size is bound at index 1 because its placeholder comes first in the SET clause, and the code
    // follows at 2.
    _stmt.bindLong(_argIndex, size);
    _argIndex = 2;
    if (code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, code);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSkMapDownloadedSize.release(_stmt);
    }
  }

  // Follows the same flow as the skm size update but writes spots_dl_size. Nothing here checks the
  // range, so a zero or negative size is stored unchanged.
  @Override
  public int updateSpotsDownloadedSize(final String code, final long size) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSpotsDownloadedSize.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, size);
    _argIndex = 2;
    if (code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, code);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSpotsDownloadedSize.release(_stmt);
    }
  }

  // Writes thumb_dl_size for the given code and returns the changed-row count.
  // startDownloadOfflineMap zeroes this column, so a size written earlier does not survive a later
  // start of the same map.
  @Override
  public int updateThumbsDownloadedSize(final String code, final long size) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateThumbsDownloadedSize.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, size);
    _argIndex = 2;
    if (code == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, code);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateThumbsDownloadedSize.release(_stmt);
    }
  }

  // Returns a paging factory over every row whose state is not 0, whatever nonzero value it holds.
  // A NULL state also fails the test and is excluded. With no ORDER BY, the page order follows
  // SQLite's scan order and is not guaranteed.
  @Override
  public DataSource.Factory<Integer, OfflineMapEntity> getUsedOfflineMaps() {
    final String _sql = "SELECT * from offline_maps WHERE state != 0";
    // One query object with no arguments is built here and captured by every DataSource the
    // factory creates, so each refresh reuses the same SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, OfflineMapEntity>() {
      @Override
      public LimitOffsetDataSource<OfflineMapEntity> create() {
        // LimitOffsetDataSource pages by wrapping this SQL with COUNT and LIMIT/OFFSET, and it
        // observes the `offline_maps` table. A committed write to that table invalidates the
        // source, and the pager then asks create() for a new one. The false argument means page
        // loads are not wrapped in a transaction.
        return new LimitOffsetDataSource<OfflineMapEntity>(__db, _statement, false, "offline_maps") {
          @Override
          protected List<OfflineMapEntity> convertRows(Cursor cursor) {
            // Column positions are looked up by name once per loaded page rather than once per
            // row. getColumnIndexOrThrow throws if the table lacks a column the entity expects, so
            // a schema without one fails here on the first load.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(cursor, "code");
            final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(cursor, "gid");
            final int _cursorIndexOfGtype = CursorUtil.getColumnIndexOrThrow(cursor, "gtype");
            final int _cursorIndexOfLatMax = CursorUtil.getColumnIndexOrThrow(cursor, "lat_max");
            final int _cursorIndexOfLatMin = CursorUtil.getColumnIndexOrThrow(cursor, "lat_min");
            final int _cursorIndexOfLngMax = CursorUtil.getColumnIndexOrThrow(cursor, "lng_max");
            final int _cursorIndexOfLngMin = CursorUtil.getColumnIndexOrThrow(cursor, "lng_min");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
            final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
            final int _cursorIndexOfZoom = CursorUtil.getColumnIndexOrThrow(cursor, "zoom");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(cursor, "subtitle");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(cursor, "level");
            final int _cursorIndexOfParentCode = CursorUtil.getColumnIndexOrThrow(cursor, "parent_code");
            final int _cursorIndexOfSkmSize = CursorUtil.getColumnIndexOrThrow(cursor, "skm_size");
            final int _cursorIndexOfSkmVersion = CursorUtil.getColumnIndexOrThrow(cursor, "skm_version");
            final int _cursorIndexOfSkmDlVersion = CursorUtil.getColumnIndexOrThrow(cursor, "skm_dl_version");
            final int _cursorIndexOfSkmDlPath = CursorUtil.getColumnIndexOrThrow(cursor, "skm_dl_path");
            final int _cursorIndexOfSkmDlSize = CursorUtil.getColumnIndexOrThrow(cursor, "skm_dl_size");
            final int _cursorIndexOfSkmState = CursorUtil.getColumnIndexOrThrow(cursor, "skm_state");
            final int _cursorIndexOfSpotsSize = CursorUtil.getColumnIndexOrThrow(cursor, "spots_size");
            final int _cursorIndexOfSpotsVersion = CursorUtil.getColumnIndexOrThrow(cursor, "spots_version");
            final int _cursorIndexOfSpotsDlVersion = CursorUtil.getColumnIndexOrThrow(cursor, "spots_dl_version");
            final int _cursorIndexOfSpotsDlPath = CursorUtil.getColumnIndexOrThrow(cursor, "spots_dl_path");
            final int _cursorIndexOfSpotsDlSize = CursorUtil.getColumnIndexOrThrow(cursor, "spots_dl_size");
            final int _cursorIndexOfSpotsState = CursorUtil.getColumnIndexOrThrow(cursor, "spots_state");
            final int _cursorIndexOfThumbSize = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_size");
            final int _cursorIndexOfThumbVersion = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_version");
            final int _cursorIndexOfThumbDlVersion = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_dl_version");
            final int _cursorIndexOfThumbDlPath = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_dl_path");
            final int _cursorIndexOfThumbDlSize = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_dl_size");
            final int _cursorIndexOfThumbState = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_state");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(cursor, "state");
            // The list is presized to the page's row count. An empty page yields an empty list,
            // never null.
            final List<OfflineMapEntity> _result = new ArrayList<OfflineMapEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final OfflineMapEntity _item;
              _item = new OfflineMapEntity();
              final int _tmpId;
              // _id is read back as an int although it is bound as a long on write, so ids must
              // stay within int range to round-trip.
              _tmpId = cursor.getInt(_cursorIndexOfId);
              _item.setId(_tmpId);
              final String _tmpCode;
              // getString returns null for a NULL cell, so nullable text fields come back as null.
              // The numeric getters below read 0 from a NULL cell instead.
              _tmpCode = cursor.getString(_cursorIndexOfCode);
              _item.setCode(_tmpCode);
              final String _tmpGid;
              _tmpGid = cursor.getString(_cursorIndexOfGid);
              _item.setGid(_tmpGid);
              final String _tmpGtype;
              _tmpGtype = cursor.getString(_cursorIndexOfGtype);
              _item.setGtype(_tmpGtype);
              final double _tmpLat_max;
              _tmpLat_max = cursor.getDouble(_cursorIndexOfLatMax);
              _item.setLat_max(_tmpLat_max);
              final double _tmpLat_min;
              _tmpLat_min = cursor.getDouble(_cursorIndexOfLatMin);
              _item.setLat_min(_tmpLat_min);
              final double _tmpLng_max;
              _tmpLng_max = cursor.getDouble(_cursorIndexOfLngMax);
              _item.setLng_max(_tmpLng_max);
              final double _tmpLng_min;
              _tmpLng_min = cursor.getDouble(_cursorIndexOfLngMin);
              _item.setLng_min(_tmpLng_min);
              final double _tmpLat;
              _tmpLat = cursor.getDouble(_cursorIndexOfLat);
              _item.setLat(_tmpLat);
              final double _tmpLng;
              _tmpLng = cursor.getDouble(_cursorIndexOfLng);
              _item.setLng(_tmpLng);
              final float _tmpZoom;
              // Zoom is read with getFloat, narrowing the stored double back to the float the
              // adapters wrote.
              _tmpZoom = cursor.getFloat(_cursorIndexOfZoom);
              _item.setZoom(_tmpZoom);
              final String _tmpTitle;
              _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              _item.setTitle(_tmpTitle);
              final String _tmpSubtitle;
              _tmpSubtitle = cursor.getString(_cursorIndexOfSubtitle);
              _item.setSubtitle(_tmpSubtitle);
              final int _tmpLevel;
              _tmpLevel = cursor.getInt(_cursorIndexOfLevel);
              _item.setLevel(_tmpLevel);
              final String _tmpParent_code;
              _tmpParent_code = cursor.getString(_cursorIndexOfParentCode);
              _item.setParent_code(_tmpParent_code);
              final long _tmpSkm_size;
              _tmpSkm_size = cursor.getLong(_cursorIndexOfSkmSize);
              _item.setSkm_size(_tmpSkm_size);
              final String _tmpSkm_version;
              _tmpSkm_version = cursor.getString(_cursorIndexOfSkmVersion);
              _item.setSkm_version(_tmpSkm_version);
              final String _tmpSkm_dl_version;
              _tmpSkm_dl_version = cursor.getString(_cursorIndexOfSkmDlVersion);
              _item.setSkm_dl_version(_tmpSkm_dl_version);
              final String _tmpSkm_dl_path;
              _tmpSkm_dl_path = cursor.getString(_cursorIndexOfSkmDlPath);
              _item.setSkm_dl_path(_tmpSkm_dl_path);
              final long _tmpSkm_dl_size;
              _tmpSkm_dl_size = cursor.getLong(_cursorIndexOfSkmDlSize);
              _item.setSkm_dl_size(_tmpSkm_dl_size);
              final int _tmpSkm_state;
              _tmpSkm_state = cursor.getInt(_cursorIndexOfSkmState);
              _item.setSkm_state(_tmpSkm_state);
              final long _tmpSpots_size;
              _tmpSpots_size = cursor.getLong(_cursorIndexOfSpotsSize);
              _item.setSpots_size(_tmpSpots_size);
              final String _tmpSpots_version;
              _tmpSpots_version = cursor.getString(_cursorIndexOfSpotsVersion);
              _item.setSpots_version(_tmpSpots_version);
              final String _tmpSpots_dl_version;
              _tmpSpots_dl_version = cursor.getString(_cursorIndexOfSpotsDlVersion);
              _item.setSpots_dl_version(_tmpSpots_dl_version);
              final String _tmpSpots_dl_path;
              _tmpSpots_dl_path = cursor.getString(_cursorIndexOfSpotsDlPath);
              _item.setSpots_dl_path(_tmpSpots_dl_path);
              final long _tmpSpots_dl_size;
              _tmpSpots_dl_size = cursor.getLong(_cursorIndexOfSpotsDlSize);
              _item.setSpots_dl_size(_tmpSpots_dl_size);
              final int _tmpSpots_state;
              _tmpSpots_state = cursor.getInt(_cursorIndexOfSpotsState);
              _item.setSpots_state(_tmpSpots_state);
              final long _tmpThumb_size;
              _tmpThumb_size = cursor.getLong(_cursorIndexOfThumbSize);
              _item.setThumb_size(_tmpThumb_size);
              final String _tmpThumb_version;
              _tmpThumb_version = cursor.getString(_cursorIndexOfThumbVersion);
              _item.setThumb_version(_tmpThumb_version);
              final String _tmpThumb_dl_version;
              _tmpThumb_dl_version = cursor.getString(_cursorIndexOfThumbDlVersion);
              _item.setThumb_dl_version(_tmpThumb_dl_version);
              final String _tmpThumb_dl_path;
              _tmpThumb_dl_path = cursor.getString(_cursorIndexOfThumbDlPath);
              _item.setThumb_dl_path(_tmpThumb_dl_path);
              final long _tmpThumb_dl_size;
              _tmpThumb_dl_size = cursor.getLong(_cursorIndexOfThumbDlSize);
              _item.setThumb_dl_size(_tmpThumb_dl_size);
              final int _tmpThumb_state;
              _tmpThumb_state = cursor.getInt(_cursorIndexOfThumbState);
              _item.setThumb_state(_tmpThumb_state);
              final int _tmpState;
              // State is read last; for rows in this list it is never 0, since the query excludes
              // such rows.
              _tmpState = cursor.getInt(_cursorIndexOfState);
              _item.setState(_tmpState);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  // Blocking read of every row in state 1 or 2, in no defined order; it returns an empty list when
  // none match. The query object is released in finally, so it is used exactly once, unlike the
  // ones captured by the paging factories.
  @Override
  public List<OfflineMapEntity> getQueuedOfflineMaps() {
    final String _sql = "SELECT * from offline_maps WHERE state = 1 OR state = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Queries on the caller's thread, with no in-memory copy of the cursor and no cancellation
    // signal. The cursor must be closed, which the finally block below does.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(_cursor, "gid");
      final int _cursorIndexOfGtype = CursorUtil.getColumnIndexOrThrow(_cursor, "gtype");
      final int _cursorIndexOfLatMax = CursorUtil.getColumnIndexOrThrow(_cursor, "lat_max");
      final int _cursorIndexOfLatMin = CursorUtil.getColumnIndexOrThrow(_cursor, "lat_min");
      final int _cursorIndexOfLngMax = CursorUtil.getColumnIndexOrThrow(_cursor, "lng_max");
      final int _cursorIndexOfLngMin = CursorUtil.getColumnIndexOrThrow(_cursor, "lng_min");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfParentCode = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_code");
      final int _cursorIndexOfSkmSize = CursorUtil.getColumnIndexOrThrow(_cursor, "skm_size");
      final int _cursorIndexOfSkmVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "skm_version");
      final int _cursorIndexOfSkmDlVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "skm_dl_version");
      final int _cursorIndexOfSkmDlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "skm_dl_path");
      final int _cursorIndexOfSkmDlSize = CursorUtil.getColumnIndexOrThrow(_cursor, "skm_dl_size");
      final int _cursorIndexOfSkmState = CursorUtil.getColumnIndexOrThrow(_cursor, "skm_state");
      final int _cursorIndexOfSpotsSize = CursorUtil.getColumnIndexOrThrow(_cursor, "spots_size");
      final int _cursorIndexOfSpotsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "spots_version");
      final int _cursorIndexOfSpotsDlVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "spots_dl_version");
      final int _cursorIndexOfSpotsDlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "spots_dl_path");
      final int _cursorIndexOfSpotsDlSize = CursorUtil.getColumnIndexOrThrow(_cursor, "spots_dl_size");
      final int _cursorIndexOfSpotsState = CursorUtil.getColumnIndexOrThrow(_cursor, "spots_state");
      final int _cursorIndexOfThumbSize = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_size");
      final int _cursorIndexOfThumbVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_version");
      final int _cursorIndexOfThumbDlVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_dl_version");
      final int _cursorIndexOfThumbDlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_dl_path");
      final int _cursorIndexOfThumbDlSize = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_dl_size");
      final int _cursorIndexOfThumbState = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_state");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      // getCount makes the query run and counts every matching row before the loop starts.
      final List<OfflineMapEntity> _result = new ArrayList<OfflineMapEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineMapEntity _item;
        _item = new OfflineMapEntity();
        final int _tmpId;
        // _id comes back through getInt, so setId receives the same value the adapters bound as a
        // long, provided it fits in an int.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpCode;
        _tmpCode = _cursor.getString(_cursorIndexOfCode);
        _item.setCode(_tmpCode);
        final String _tmpGid;
        _tmpGid = _cursor.getString(_cursorIndexOfGid);
        _item.setGid(_tmpGid);
        final String _tmpGtype;
        _tmpGtype = _cursor.getString(_cursorIndexOfGtype);
        _item.setGtype(_tmpGtype);
        final double _tmpLat_max;
        _tmpLat_max = _cursor.getDouble(_cursorIndexOfLatMax);
        _item.setLat_max(_tmpLat_max);
        final double _tmpLat_min;
        _tmpLat_min = _cursor.getDouble(_cursorIndexOfLatMin);
        _item.setLat_min(_tmpLat_min);
        final double _tmpLng_max;
        _tmpLng_max = _cursor.getDouble(_cursorIndexOfLngMax);
        _item.setLng_max(_tmpLng_max);
        final double _tmpLng_min;
        _tmpLng_min = _cursor.getDouble(_cursorIndexOfLngMin);
        _item.setLng_min(_tmpLng_min);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _item.setLat(_tmpLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _item.setLng(_tmpLng);
        final float _tmpZoom;
        // Zoom again goes through getFloat, matching the float type of the entity field.
        _tmpZoom = _cursor.getFloat(_cursorIndexOfZoom);
        _item.setZoom(_tmpZoom);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpSubtitle;
        _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
        _item.setSubtitle(_tmpSubtitle);
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        _item.setLevel(_tmpLevel);
        final String _tmpParent_code;
        _tmpParent_code = _cursor.getString(_cursorIndexOfParentCode);
        _item.setParent_code(_tmpParent_code);
        final long _tmpSkm_size;
        _tmpSkm_size = _cursor.getLong(_cursorIndexOfSkmSize);
        _item.setSkm_size(_tmpSkm_size);
        final String _tmpSkm_version;
        _tmpSkm_version = _cursor.getString(_cursorIndexOfSkmVersion);
        _item.setSkm_version(_tmpSkm_version);
        final String _tmpSkm_dl_version;
        _tmpSkm_dl_version = _cursor.getString(_cursorIndexOfSkmDlVersion);
        _item.setSkm_dl_version(_tmpSkm_dl_version);
        final String _tmpSkm_dl_path;
        _tmpSkm_dl_path = _cursor.getString(_cursorIndexOfSkmDlPath);
        _item.setSkm_dl_path(_tmpSkm_dl_path);
        final long _tmpSkm_dl_size;
        _tmpSkm_dl_size = _cursor.getLong(_cursorIndexOfSkmDlSize);
        _item.setSkm_dl_size(_tmpSkm_dl_size);
        final int _tmpSkm_state;
        _tmpSkm_state = _cursor.getInt(_cursorIndexOfSkmState);
        _item.setSkm_state(_tmpSkm_state);
        final long _tmpSpots_size;
        _tmpSpots_size = _cursor.getLong(_cursorIndexOfSpotsSize);
        _item.setSpots_size(_tmpSpots_size);
        final String _tmpSpots_version;
        _tmpSpots_version = _cursor.getString(_cursorIndexOfSpotsVersion);
        _item.setSpots_version(_tmpSpots_version);
        final String _tmpSpots_dl_version;
        _tmpSpots_dl_version = _cursor.getString(_cursorIndexOfSpotsDlVersion);
        _item.setSpots_dl_version(_tmpSpots_dl_version);
        final String _tmpSpots_dl_path;
        _tmpSpots_dl_path = _cursor.getString(_cursorIndexOfSpotsDlPath);
        _item.setSpots_dl_path(_tmpSpots_dl_path);
        final long _tmpSpots_dl_size;
        _tmpSpots_dl_size = _cursor.getLong(_cursorIndexOfSpotsDlSize);
        _item.setSpots_dl_size(_tmpSpots_dl_size);
        final int _tmpSpots_state;
        _tmpSpots_state = _cursor.getInt(_cursorIndexOfSpotsState);
        _item.setSpots_state(_tmpSpots_state);
        final long _tmpThumb_size;
        _tmpThumb_size = _cursor.getLong(_cursorIndexOfThumbSize);
        _item.setThumb_size(_tmpThumb_size);
        final String _tmpThumb_version;
        _tmpThumb_version = _cursor.getString(_cursorIndexOfThumbVersion);
        _item.setThumb_version(_tmpThumb_version);
        final String _tmpThumb_dl_version;
        _tmpThumb_dl_version = _cursor.getString(_cursorIndexOfThumbDlVersion);
        _item.setThumb_dl_version(_tmpThumb_dl_version);
        final String _tmpThumb_dl_path;
        _tmpThumb_dl_path = _cursor.getString(_cursorIndexOfThumbDlPath);
        _item.setThumb_dl_path(_tmpThumb_dl_path);
        final long _tmpThumb_dl_size;
        _tmpThumb_dl_size = _cursor.getLong(_cursorIndexOfThumbDlSize);
        _item.setThumb_dl_size(_tmpThumb_dl_size);
        final int _tmpThumb_state;
        _tmpThumb_state = _cursor.getInt(_cursorIndexOfThumbState);
        _item.setThumb_state(_tmpThumb_state);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        // Each item read here has state 1 or 2 because of the WHERE clause. A state change made
        // after the read is not reflected in the returned entities.
        _item.setState(_tmpState);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the statement returns the query object to Room's
      // shared pool; neither may be used after this point.
      _cursor.close();
      _statement.release();
    }
  }

  // Suspending lookup by code that returns the first matching row or null. The argument is bound
  // here and travels with the captured statement until the Callable runs. With inTransaction set
  // to false, the query runs on Room's query executor rather than the transaction one.
  @Override
  public Object getOfflineMap(final String code,
      final Continuation<? super OfflineMapEntity> continuation) {
    final String _sql = "SELECT * from offline_maps WHERE code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code binds NULL, which matches no row, so the lookup yields null.
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<OfflineMapEntity>() {
      @Override
      public OfflineMapEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(_cursor, "gid");
          final int _cursorIndexOfGtype = CursorUtil.getColumnIndexOrThrow(_cursor, "gtype");
          final int _cursorIndexOfLatMax = CursorUtil.getColumnIndexOrThrow(_cursor, "lat_max");
          final int _cursorIndexOfLatMin = CursorUtil.getColumnIndexOrThrow(_cursor, "lat_min");
          final int _cursorIndexOfLngMax = CursorUtil.getColumnIndexOrThrow(_cursor, "lng_max");
          final int _cursorIndexOfLngMin = CursorUtil.getColumnIndexOrThrow(_cursor, "lng_min");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfParentCode = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_code");
          final int _cursorIndexOfSkmSize = CursorUtil.getColumnIndexOrThrow(_cursor, "skm_size");
          final int _cursorIndexOfSkmVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "skm_version");
          final int _cursorIndexOfSkmDlVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "skm_dl_version");
          final int _cursorIndexOfSkmDlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "skm_dl_path");
          final int _cursorIndexOfSkmDlSize = CursorUtil.getColumnIndexOrThrow(_cursor, "skm_dl_size");
          final int _cursorIndexOfSkmState = CursorUtil.getColumnIndexOrThrow(_cursor, "skm_state");
          final int _cursorIndexOfSpotsSize = CursorUtil.getColumnIndexOrThrow(_cursor, "spots_size");
          final int _cursorIndexOfSpotsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "spots_version");
          final int _cursorIndexOfSpotsDlVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "spots_dl_version");
          final int _cursorIndexOfSpotsDlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "spots_dl_path");
          final int _cursorIndexOfSpotsDlSize = CursorUtil.getColumnIndexOrThrow(_cursor, "spots_dl_size");
          final int _cursorIndexOfSpotsState = CursorUtil.getColumnIndexOrThrow(_cursor, "spots_state");
          final int _cursorIndexOfThumbSize = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_size");
          final int _cursorIndexOfThumbVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_version");
          final int _cursorIndexOfThumbDlVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_dl_version");
          final int _cursorIndexOfThumbDlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_dl_path");
          final int _cursorIndexOfThumbDlSize = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_dl_size");
          final int _cursorIndexOfThumbState = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_state");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final OfflineMapEntity _result;
          // Only the first row is read. If several rows share the code, which comes first is not
          // fixed because the query has no ORDER BY; if no row matches, the result is null.
          if(_cursor.moveToFirst()) {
            _result = new OfflineMapEntity();
            final int _tmpId;
            // The single row is mapped in the same column order, and with the same int, float and
            // long getters, as the list readers.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpCode;
            _tmpCode = _cursor.getString(_cursorIndexOfCode);
            _result.setCode(_tmpCode);
            final String _tmpGid;
            _tmpGid = _cursor.getString(_cursorIndexOfGid);
            _result.setGid(_tmpGid);
            final String _tmpGtype;
            _tmpGtype = _cursor.getString(_cursorIndexOfGtype);
            _result.setGtype(_tmpGtype);
            final double _tmpLat_max;
            _tmpLat_max = _cursor.getDouble(_cursorIndexOfLatMax);
            _result.setLat_max(_tmpLat_max);
            final double _tmpLat_min;
            _tmpLat_min = _cursor.getDouble(_cursorIndexOfLatMin);
            _result.setLat_min(_tmpLat_min);
            final double _tmpLng_max;
            _tmpLng_max = _cursor.getDouble(_cursorIndexOfLngMax);
            _result.setLng_max(_tmpLng_max);
            final double _tmpLng_min;
            _tmpLng_min = _cursor.getDouble(_cursorIndexOfLngMin);
            _result.setLng_min(_tmpLng_min);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            _result.setLat(_tmpLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            _result.setLng(_tmpLng);
            final float _tmpZoom;
            _tmpZoom = _cursor.getFloat(_cursorIndexOfZoom);
            _result.setZoom(_tmpZoom);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _result.setTitle(_tmpTitle);
            final String _tmpSubtitle;
            _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            _result.setSubtitle(_tmpSubtitle);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            _result.setLevel(_tmpLevel);
            final String _tmpParent_code;
            _tmpParent_code = _cursor.getString(_cursorIndexOfParentCode);
            _result.setParent_code(_tmpParent_code);
            final long _tmpSkm_size;
            _tmpSkm_size = _cursor.getLong(_cursorIndexOfSkmSize);
            _result.setSkm_size(_tmpSkm_size);
            final String _tmpSkm_version;
            _tmpSkm_version = _cursor.getString(_cursorIndexOfSkmVersion);
            _result.setSkm_version(_tmpSkm_version);
            final String _tmpSkm_dl_version;
            _tmpSkm_dl_version = _cursor.getString(_cursorIndexOfSkmDlVersion);
            _result.setSkm_dl_version(_tmpSkm_dl_version);
            final String _tmpSkm_dl_path;
            _tmpSkm_dl_path = _cursor.getString(_cursorIndexOfSkmDlPath);
            _result.setSkm_dl_path(_tmpSkm_dl_path);
            final long _tmpSkm_dl_size;
            _tmpSkm_dl_size = _cursor.getLong(_cursorIndexOfSkmDlSize);
            _result.setSkm_dl_size(_tmpSkm_dl_size);
            final int _tmpSkm_state;
            _tmpSkm_state = _cursor.getInt(_cursorIndexOfSkmState);
            _result.setSkm_state(_tmpSkm_state);
            final long _tmpSpots_size;
            _tmpSpots_size = _cursor.getLong(_cursorIndexOfSpotsSize);
            _result.setSpots_size(_tmpSpots_size);
            final String _tmpSpots_version;
            _tmpSpots_version = _cursor.getString(_cursorIndexOfSpotsVersion);
            _result.setSpots_version(_tmpSpots_version);
            final String _tmpSpots_dl_version;
            _tmpSpots_dl_version = _cursor.getString(_cursorIndexOfSpotsDlVersion);
            _result.setSpots_dl_version(_tmpSpots_dl_version);
            final String _tmpSpots_dl_path;
            _tmpSpots_dl_path = _cursor.getString(_cursorIndexOfSpotsDlPath);
            _result.setSpots_dl_path(_tmpSpots_dl_path);
            final long _tmpSpots_dl_size;
            _tmpSpots_dl_size = _cursor.getLong(_cursorIndexOfSpotsDlSize);
            _result.setSpots_dl_size(_tmpSpots_dl_size);
            final int _tmpSpots_state;
            _tmpSpots_state = _cursor.getInt(_cursorIndexOfSpotsState);
            _result.setSpots_state(_tmpSpots_state);
            final long _tmpThumb_size;
            _tmpThumb_size = _cursor.getLong(_cursorIndexOfThumbSize);
            _result.setThumb_size(_tmpThumb_size);
            final String _tmpThumb_version;
            _tmpThumb_version = _cursor.getString(_cursorIndexOfThumbVersion);
            _result.setThumb_version(_tmpThumb_version);
            final String _tmpThumb_dl_version;
            _tmpThumb_dl_version = _cursor.getString(_cursorIndexOfThumbDlVersion);
            _result.setThumb_dl_version(_tmpThumb_dl_version);
            final String _tmpThumb_dl_path;
            _tmpThumb_dl_path = _cursor.getString(_cursorIndexOfThumbDlPath);
            _result.setThumb_dl_path(_tmpThumb_dl_path);
            final long _tmpThumb_dl_size;
            _tmpThumb_dl_size = _cursor.getLong(_cursorIndexOfThumbDlSize);
            _result.setThumb_dl_size(_tmpThumb_dl_size);
            final int _tmpThumb_state;
            _tmpThumb_state = _cursor.getInt(_cursorIndexOfThumbState);
            _result.setThumb_state(_tmpThumb_state);
            final int _tmpState;
            // State is set last; a map reset by deleteOfflineMap reads 0 here.
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            _result.setState(_tmpState);
          } else {
            // A null result is what the caller receives for an unknown code, and for a null code
            // this branch is always taken.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement is released inside call(), so it stays usable until the suspended query
          // has actually run.
          _statement.release();
        }
      }
    }, continuation);
  }

  // Pages through up to 10 rows ordered by a weighted squared distance from (lat, lng): (lat minus
  // row lat) squared plus (lng minus row lng) squared times fudge. With lat 10, lng 20 and fudge
  // 0.5, a row at (11, 22) scores 1 + 4 × 0.5 = 3 and a row at (12, 20) scores 4, so (11, 22)
  // comes first. A fudge of 1 gives plain squared degree distance; 0 ranks on latitude alone.
  @Override
  public DataSource.Factory<Integer, OfflineMapEntity> getNearestOfflineMaps(final double lat,
      final double lng, final double fudge) {
    // Every row is scored before sorting. The LIMIT sits inside the SQL that LimitOffsetDataSource
    // wraps, so the paged list never exceeds 10 items, whatever the page size.
    final String _sql = "SELECT * from offline_maps ORDER BY ((? - lat) * (? - lat) + (? - lng) * (? - lng) * ?) LIMIT 10";
    // There are five placeholders, and lat and lng each fill two of them because every positional
    // parameter takes its own binding. The bind order must stay lat, lat, lng, lng, fudge.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, lat);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, lat);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, lng);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, lng);
    _argIndex = 5;
    // fudge multiplies only the longitude term and its sign is not checked. With fudge -1, a row
    // at (10, 30) scores -100 and ranks ahead of an exact match at (10, 20), which scores 0.
    _statement.bindDouble(_argIndex, fudge);
    return new DataSource.Factory<Integer, OfflineMapEntity>() {
      @Override
      public LimitOffsetDataSource<OfflineMapEntity> create() {
        // Invalidation works as in the used-maps factory: a change to offline_maps makes the pager
        // build a fresh source, which re-scores every row against the same bound lat, lng and
        // fudge.
        return new LimitOffsetDataSource<OfflineMapEntity>(__db, _statement, false, "offline_maps") {
          @Override
          protected List<OfflineMapEntity> convertRows(Cursor cursor) {
            // Column lookups run once per page load, here for at most 10 rows in total.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(cursor, "code");
            final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(cursor, "gid");
            final int _cursorIndexOfGtype = CursorUtil.getColumnIndexOrThrow(cursor, "gtype");
            final int _cursorIndexOfLatMax = CursorUtil.getColumnIndexOrThrow(cursor, "lat_max");
            final int _cursorIndexOfLatMin = CursorUtil.getColumnIndexOrThrow(cursor, "lat_min");
            final int _cursorIndexOfLngMax = CursorUtil.getColumnIndexOrThrow(cursor, "lng_max");
            final int _cursorIndexOfLngMin = CursorUtil.getColumnIndexOrThrow(cursor, "lng_min");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
            final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
            final int _cursorIndexOfZoom = CursorUtil.getColumnIndexOrThrow(cursor, "zoom");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(cursor, "subtitle");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(cursor, "level");
            final int _cursorIndexOfParentCode = CursorUtil.getColumnIndexOrThrow(cursor, "parent_code");
            final int _cursorIndexOfSkmSize = CursorUtil.getColumnIndexOrThrow(cursor, "skm_size");
            final int _cursorIndexOfSkmVersion = CursorUtil.getColumnIndexOrThrow(cursor, "skm_version");
            final int _cursorIndexOfSkmDlVersion = CursorUtil.getColumnIndexOrThrow(cursor, "skm_dl_version");
            final int _cursorIndexOfSkmDlPath = CursorUtil.getColumnIndexOrThrow(cursor, "skm_dl_path");
            final int _cursorIndexOfSkmDlSize = CursorUtil.getColumnIndexOrThrow(cursor, "skm_dl_size");
            final int _cursorIndexOfSkmState = CursorUtil.getColumnIndexOrThrow(cursor, "skm_state");
            final int _cursorIndexOfSpotsSize = CursorUtil.getColumnIndexOrThrow(cursor, "spots_size");
            final int _cursorIndexOfSpotsVersion = CursorUtil.getColumnIndexOrThrow(cursor, "spots_version");
            final int _cursorIndexOfSpotsDlVersion = CursorUtil.getColumnIndexOrThrow(cursor, "spots_dl_version");
            final int _cursorIndexOfSpotsDlPath = CursorUtil.getColumnIndexOrThrow(cursor, "spots_dl_path");
            final int _cursorIndexOfSpotsDlSize = CursorUtil.getColumnIndexOrThrow(cursor, "spots_dl_size");
            final int _cursorIndexOfSpotsState = CursorUtil.getColumnIndexOrThrow(cursor, "spots_state");
            final int _cursorIndexOfThumbSize = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_size");
            final int _cursorIndexOfThumbVersion = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_version");
            final int _cursorIndexOfThumbDlVersion = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_dl_version");
            final int _cursorIndexOfThumbDlPath = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_dl_path");
            final int _cursorIndexOfThumbDlSize = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_dl_size");
            final int _cursorIndexOfThumbState = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_state");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(cursor, "state");
            final List<OfflineMapEntity> _result = new ArrayList<OfflineMapEntity>(cursor.getCount());
            // Rows arrive already ranked by distance, and this loop keeps that order in the list.
            while(cursor.moveToNext()) {
              final OfflineMapEntity _item;
              _item = new OfflineMapEntity();
              final int _tmpId;
              _tmpId = cursor.getInt(_cursorIndexOfId);
              _item.setId(_tmpId);
              final String _tmpCode;
              _tmpCode = cursor.getString(_cursorIndexOfCode);
              _item.setCode(_tmpCode);
              final String _tmpGid;
              _tmpGid = cursor.getString(_cursorIndexOfGid);
              _item.setGid(_tmpGid);
              final String _tmpGtype;
              _tmpGtype = cursor.getString(_cursorIndexOfGtype);
              _item.setGtype(_tmpGtype);
              final double _tmpLat_max;
              _tmpLat_max = cursor.getDouble(_cursorIndexOfLatMax);
              _item.setLat_max(_tmpLat_max);
              final double _tmpLat_min;
              _tmpLat_min = cursor.getDouble(_cursorIndexOfLatMin);
              _item.setLat_min(_tmpLat_min);
              final double _tmpLng_max;
              _tmpLng_max = cursor.getDouble(_cursorIndexOfLngMax);
              _item.setLng_max(_tmpLng_max);
              final double _tmpLng_min;
              _tmpLng_min = cursor.getDouble(_cursorIndexOfLngMin);
              _item.setLng_min(_tmpLng_min);
              final double _tmpLat;
              _tmpLat = cursor.getDouble(_cursorIndexOfLat);
              _item.setLat(_tmpLat);
              final double _tmpLng;
              _tmpLng = cursor.getDouble(_cursorIndexOfLng);
              _item.setLng(_tmpLng);
              final float _tmpZoom;
              // Zoom narrows to float on read, matching the type the adapters bind from.
              _tmpZoom = cursor.getFloat(_cursorIndexOfZoom);
              _item.setZoom(_tmpZoom);
              final String _tmpTitle;
              _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              _item.setTitle(_tmpTitle);
              final String _tmpSubtitle;
              _tmpSubtitle = cursor.getString(_cursorIndexOfSubtitle);
              _item.setSubtitle(_tmpSubtitle);
              final int _tmpLevel;
              _tmpLevel = cursor.getInt(_cursorIndexOfLevel);
              _item.setLevel(_tmpLevel);
              final String _tmpParent_code;
              _tmpParent_code = cursor.getString(_cursorIndexOfParentCode);
              _item.setParent_code(_tmpParent_code);
              final long _tmpSkm_size;
              _tmpSkm_size = cursor.getLong(_cursorIndexOfSkmSize);
              _item.setSkm_size(_tmpSkm_size);
              final String _tmpSkm_version;
              _tmpSkm_version = cursor.getString(_cursorIndexOfSkmVersion);
              _item.setSkm_version(_tmpSkm_version);
              final String _tmpSkm_dl_version;
              _tmpSkm_dl_version = cursor.getString(_cursorIndexOfSkmDlVersion);
              _item.setSkm_dl_version(_tmpSkm_dl_version);
              final String _tmpSkm_dl_path;
              _tmpSkm_dl_path = cursor.getString(_cursorIndexOfSkmDlPath);
              _item.setSkm_dl_path(_tmpSkm_dl_path);
              final long _tmpSkm_dl_size;
              _tmpSkm_dl_size = cursor.getLong(_cursorIndexOfSkmDlSize);
              _item.setSkm_dl_size(_tmpSkm_dl_size);
              final int _tmpSkm_state;
              _tmpSkm_state = cursor.getInt(_cursorIndexOfSkmState);
              _item.setSkm_state(_tmpSkm_state);
              final long _tmpSpots_size;
              _tmpSpots_size = cursor.getLong(_cursorIndexOfSpotsSize);
              _item.setSpots_size(_tmpSpots_size);
              final String _tmpSpots_version;
              _tmpSpots_version = cursor.getString(_cursorIndexOfSpotsVersion);
              _item.setSpots_version(_tmpSpots_version);
              final String _tmpSpots_dl_version;
              _tmpSpots_dl_version = cursor.getString(_cursorIndexOfSpotsDlVersion);
              _item.setSpots_dl_version(_tmpSpots_dl_version);
              final String _tmpSpots_dl_path;
              _tmpSpots_dl_path = cursor.getString(_cursorIndexOfSpotsDlPath);
              _item.setSpots_dl_path(_tmpSpots_dl_path);
              final long _tmpSpots_dl_size;
              _tmpSpots_dl_size = cursor.getLong(_cursorIndexOfSpotsDlSize);
              _item.setSpots_dl_size(_tmpSpots_dl_size);
              final int _tmpSpots_state;
              _tmpSpots_state = cursor.getInt(_cursorIndexOfSpotsState);
              _item.setSpots_state(_tmpSpots_state);
              final long _tmpThumb_size;
              _tmpThumb_size = cursor.getLong(_cursorIndexOfThumbSize);
              _item.setThumb_size(_tmpThumb_size);
              final String _tmpThumb_version;
              _tmpThumb_version = cursor.getString(_cursorIndexOfThumbVersion);
              _item.setThumb_version(_tmpThumb_version);
              final String _tmpThumb_dl_version;
              _tmpThumb_dl_version = cursor.getString(_cursorIndexOfThumbDlVersion);
              _item.setThumb_dl_version(_tmpThumb_dl_version);
              final String _tmpThumb_dl_path;
              _tmpThumb_dl_path = cursor.getString(_cursorIndexOfThumbDlPath);
              _item.setThumb_dl_path(_tmpThumb_dl_path);
              final long _tmpThumb_dl_size;
              _tmpThumb_dl_size = cursor.getLong(_cursorIndexOfThumbDlSize);
              _item.setThumb_dl_size(_tmpThumb_dl_size);
              final int _tmpThumb_state;
              _tmpThumb_state = cursor.getInt(_cursorIndexOfThumbState);
              _item.setThumb_state(_tmpThumb_state);
              final int _tmpState;
              _tmpState = cursor.getInt(_cursorIndexOfState);
              // The overall state is copied as stored; this query does not filter on it, so rows
              // in state 0 are ranked too.
              _item.setState(_tmpState);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  // Suspending variant that keeps only the closest row under the same weighted distance, or
  // returns null when the table is empty. For lat 0, lng 0 and fudge 2, rows at (1, 0) and (0, 1)
  // score 1 and 2, so the row at (1, 0) is returned.
  @Override
  public Object getNearestOfflineMap(final double lat, final double lng, final double fudge,
      final Continuation<? super OfflineMapEntity> continuation) {
    // When two rows tie on the score, SQLite decides which one is returned; LIMIT 1 lets at most
    // one row reach the cursor.
    final String _sql = "SELECT * from offline_maps ORDER BY ((? - lat) * (? - lat) + (? - lng) * (? - lng) * ?) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, lat);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, lat);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, lng);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, lng);
    _argIndex = 5;
    _statement.bindDouble(_argIndex, fudge);
    // Runs on Room's query executor, with inTransaction false. The statement was fully bound
    // before this call and is released inside call() once read.
    return CoroutinesRoom.execute(__db, false, new Callable<OfflineMapEntity>() {
      @Override
      public OfflineMapEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column lookup matches getOfflineMap's; an absent column throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
          final int _cursorIndexOfGid = CursorUtil.getColumnIndexOrThrow(_cursor, "gid");
          final int _cursorIndexOfGtype = CursorUtil.getColumnIndexOrThrow(_cursor, "gtype");
          final int _cursorIndexOfLatMax = CursorUtil.getColumnIndexOrThrow(_cursor, "lat_max");
          final int _cursorIndexOfLatMin = CursorUtil.getColumnIndexOrThrow(_cursor, "lat_min");
          final int _cursorIndexOfLngMax = CursorUtil.getColumnIndexOrThrow(_cursor, "lng_max");
          final int _cursorIndexOfLngMin = CursorUtil.getColumnIndexOrThrow(_cursor, "lng_min");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
          final int _cursorIndexOfParentCode = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_code");
          final int _cursorIndexOfSkmSize = CursorUtil.getColumnIndexOrThrow(_cursor, "skm_size");
          final int _cursorIndexOfSkmVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "skm_version");
          final int _cursorIndexOfSkmDlVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "skm_dl_version");
          final int _cursorIndexOfSkmDlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "skm_dl_path");
          final int _cursorIndexOfSkmDlSize = CursorUtil.getColumnIndexOrThrow(_cursor, "skm_dl_size");
          final int _cursorIndexOfSkmState = CursorUtil.getColumnIndexOrThrow(_cursor, "skm_state");
          final int _cursorIndexOfSpotsSize = CursorUtil.getColumnIndexOrThrow(_cursor, "spots_size");
          final int _cursorIndexOfSpotsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "spots_version");
          final int _cursorIndexOfSpotsDlVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "spots_dl_version");
          final int _cursorIndexOfSpotsDlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "spots_dl_path");
          final int _cursorIndexOfSpotsDlSize = CursorUtil.getColumnIndexOrThrow(_cursor, "spots_dl_size");
          final int _cursorIndexOfSpotsState = CursorUtil.getColumnIndexOrThrow(_cursor, "spots_state");
          final int _cursorIndexOfThumbSize = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_size");
          final int _cursorIndexOfThumbVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_version");
          final int _cursorIndexOfThumbDlVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_dl_version");
          final int _cursorIndexOfThumbDlPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_dl_path");
          final int _cursorIndexOfThumbDlSize = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_dl_size");
          final int _cursorIndexOfThumbState = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_state");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final OfflineMapEntity _result;
          // An empty table gives no first row and therefore a null result.
          if(_cursor.moveToFirst()) {
            _result = new OfflineMapEntity();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpCode;
            _tmpCode = _cursor.getString(_cursorIndexOfCode);
            _result.setCode(_tmpCode);
            final String _tmpGid;
            _tmpGid = _cursor.getString(_cursorIndexOfGid);
            _result.setGid(_tmpGid);
            final String _tmpGtype;
            _tmpGtype = _cursor.getString(_cursorIndexOfGtype);
            _result.setGtype(_tmpGtype);
            final double _tmpLat_max;
            _tmpLat_max = _cursor.getDouble(_cursorIndexOfLatMax);
            _result.setLat_max(_tmpLat_max);
            final double _tmpLat_min;
            _tmpLat_min = _cursor.getDouble(_cursorIndexOfLatMin);
            _result.setLat_min(_tmpLat_min);
            final double _tmpLng_max;
            _tmpLng_max = _cursor.getDouble(_cursorIndexOfLngMax);
            _result.setLng_max(_tmpLng_max);
            final double _tmpLng_min;
            _tmpLng_min = _cursor.getDouble(_cursorIndexOfLngMin);
            _result.setLng_min(_tmpLng_min);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            _result.setLat(_tmpLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            _result.setLng(_tmpLng);
            final float _tmpZoom;
            // getFloat here yields the same zoom precision the list readers produce.
            _tmpZoom = _cursor.getFloat(_cursorIndexOfZoom);
            _result.setZoom(_tmpZoom);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _result.setTitle(_tmpTitle);
            final String _tmpSubtitle;
            _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
            _result.setSubtitle(_tmpSubtitle);
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            _result.setLevel(_tmpLevel);
            final String _tmpParent_code;
            _tmpParent_code = _cursor.getString(_cursorIndexOfParentCode);
            _result.setParent_code(_tmpParent_code);
            final long _tmpSkm_size;
            _tmpSkm_size = _cursor.getLong(_cursorIndexOfSkmSize);
            _result.setSkm_size(_tmpSkm_size);
            final String _tmpSkm_version;
            _tmpSkm_version = _cursor.getString(_cursorIndexOfSkmVersion);
            _result.setSkm_version(_tmpSkm_version);
            final String _tmpSkm_dl_version;
            _tmpSkm_dl_version = _cursor.getString(_cursorIndexOfSkmDlVersion);
            _result.setSkm_dl_version(_tmpSkm_dl_version);
            final String _tmpSkm_dl_path;
            _tmpSkm_dl_path = _cursor.getString(_cursorIndexOfSkmDlPath);
            _result.setSkm_dl_path(_tmpSkm_dl_path);
            final long _tmpSkm_dl_size;
            _tmpSkm_dl_size = _cursor.getLong(_cursorIndexOfSkmDlSize);
            _result.setSkm_dl_size(_tmpSkm_dl_size);
            final int _tmpSkm_state;
            _tmpSkm_state = _cursor.getInt(_cursorIndexOfSkmState);
            _result.setSkm_state(_tmpSkm_state);
            final long _tmpSpots_size;
            _tmpSpots_size = _cursor.getLong(_cursorIndexOfSpotsSize);
            _result.setSpots_size(_tmpSpots_size);
            final String _tmpSpots_version;
            _tmpSpots_version = _cursor.getString(_cursorIndexOfSpotsVersion);
            _result.setSpots_version(_tmpSpots_version);
            final String _tmpSpots_dl_version;
            _tmpSpots_dl_version = _cursor.getString(_cursorIndexOfSpotsDlVersion);
            _result.setSpots_dl_version(_tmpSpots_dl_version);
            final String _tmpSpots_dl_path;
            _tmpSpots_dl_path = _cursor.getString(_cursorIndexOfSpotsDlPath);
            _result.setSpots_dl_path(_tmpSpots_dl_path);
            final long _tmpSpots_dl_size;
            _tmpSpots_dl_size = _cursor.getLong(_cursorIndexOfSpotsDlSize);
            _result.setSpots_dl_size(_tmpSpots_dl_size);
            final int _tmpSpots_state;
            _tmpSpots_state = _cursor.getInt(_cursorIndexOfSpotsState);
            _result.setSpots_state(_tmpSpots_state);
            final long _tmpThumb_size;
            _tmpThumb_size = _cursor.getLong(_cursorIndexOfThumbSize);
            _result.setThumb_size(_tmpThumb_size);
            final String _tmpThumb_version;
            _tmpThumb_version = _cursor.getString(_cursorIndexOfThumbVersion);
            _result.setThumb_version(_tmpThumb_version);
            final String _tmpThumb_dl_version;
            _tmpThumb_dl_version = _cursor.getString(_cursorIndexOfThumbDlVersion);
            _result.setThumb_dl_version(_tmpThumb_dl_version);
            final String _tmpThumb_dl_path;
            _tmpThumb_dl_path = _cursor.getString(_cursorIndexOfThumbDlPath);
            _result.setThumb_dl_path(_tmpThumb_dl_path);
            final long _tmpThumb_dl_size;
            _tmpThumb_dl_size = _cursor.getLong(_cursorIndexOfThumbDlSize);
            _result.setThumb_dl_size(_tmpThumb_dl_size);
            final int _tmpThumb_state;
            _tmpThumb_state = _cursor.getInt(_cursorIndexOfThumbState);
            _result.setThumb_state(_tmpThumb_state);
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            // State is copied without filtering, so the nearest row can have any state, including
            // 0.
            _result.setState(_tmpState);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Runs a caller-built query as a read through DBUtil.query. It returns the integer in column 0
  // of the first result row, or 0 when there is no row. Unlike the other writers, this method
  // opens no transaction of its own, so the query runs in whatever transaction the caller holds,
  // if any.
  @Override
  public int update(final SimpleSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // SimpleSQLiteQuery binds its own arguments, and no pooled RoomSQLiteQuery is involved, so the
    // cursor is the only thing to close.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Only the first cell counts; a query whose first row starts with 5 yields 5, and further
        // rows and columns are ignored.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed even if reading it throws.
      _cursor.close();
    }
  }
}
