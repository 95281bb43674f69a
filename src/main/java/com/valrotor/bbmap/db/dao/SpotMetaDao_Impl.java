/*
 * Stores and reads per-spot metadata rows through Room. Writes and the per-spot reads are suspend
 * functions, each wrapping its work in a Callable run by CoroutinesRoom.execute. Every write runs
 * inside an explicit transaction that is rolled back when the statement throws. Reads map rows to
 * SpotMetaEntity through readList; the two id-list lookups run on the calling thread. The note and
 * saved-count queries return LiveData that reruns when spot_meta changes. queryUnsyncedSpotMeta
 * lists pending rows, and markSpotMetaSynced flags a row only if its time has not moved.
 */
package com.valrotor.bbmap.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valrotor.bbmap.db.entity.SpotMetaEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for the spot_meta table: one row per spot and meta key (spot_saved, spot_note).
 */
public final class SpotMetaDao_Impl implements SpotMetaDao {
  /**
   * The database that every adapter, shared statement and query below is bound to.
   */
  private final RoomDatabase __db;

  /**
   * Used by insert; the adapter compiles its INSERT once and reuses it for each call.
   */
  private final EntityInsertionAdapter<SpotMetaEntity> __insertionAdapterOfSpotMetaEntity;

  private final EntityDeletionOrUpdateAdapter<SpotMetaEntity> __updateAdapterOfSpotMetaEntity;

  /**
   * SharedSQLiteStatement keeps one compiled statement for reuse. Callers must acquire it and
   * release it when done, as markSpotMetaSynced does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkSpotMetaSynced;

  private final SharedSQLiteStatement __preparedStmtOfClearData;

  public SpotMetaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpotMetaEntity = new EntityInsertionAdapter<SpotMetaEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new _id; any other id
        // replaces the row with that _id. For example, getId() 0 inserts a new row and getId() 7
        // overwrites row 7. OR REPLACE also removes any existing row the new values would conflict
        // with.
        return "INSERT OR REPLACE INTO `spot_meta` (`_id`,`spot_id`,`meta_key`,`meta_value`,`synced`,`sync_state_updated_time`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpotMetaEntity value) {
        stmt.bindLong(1, value.getId());
        // Each nullable string column is bound as NULL when absent; the two long columns come from
        // primitives and need no check.
        if (value.getSpot_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSpot_id());
        }
        if (value.getMeta_key() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMeta_key());
        }
        if (value.getMeta_value() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMeta_value());
        }
        stmt.bindLong(5, value.getSynced());
        stmt.bindLong(6, value.getSync_state_updated_time());
      }
    };
    this.__updateAdapterOfSpotMetaEntity = new EntityDeletionOrUpdateAdapter<SpotMetaEntity>(__db) {
      @Override
      public String createQuery() {
        // Parameters 1 to 6 set every column, including _id, and parameter 7 binds the same id
        // again for WHERE, so the row is matched by its current id. OR REPLACE deletes another row
        // that the new values would conflict with.
        return "UPDATE OR REPLACE `spot_meta` SET `_id` = ?,`spot_id` = ?,`meta_key` = ?,`meta_value` = ?,`synced` = ?,`sync_state_updated_time` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpotMetaEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getSpot_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSpot_id());
        }
        if (value.getMeta_key() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMeta_key());
        }
        if (value.getMeta_value() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMeta_value());
        }
        stmt.bindLong(5, value.getSynced());
        stmt.bindLong(6, value.getSync_state_updated_time());
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfMarkSpotMetaSynced = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Marks the row only while it still carries the time the pushed value was read with.
        final String _query = "UPDATE spot_meta SET synced = 1, sync_state_updated_time = ? WHERE spot_id = ? AND meta_key = ? AND sync_state_updated_time = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM spot_meta";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final SpotMetaEntity spot, final Continuation<? super Unit> continuation) {
    // true asks CoroutinesRoom to run the Callable on Room's transaction dispatcher and suspend
    // the caller until it finishes. The Callable still begins and ends its own transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A throwing insert skips setTransactionSuccessful, so the endTransaction in the finally
          // block rolls it back.
          __insertionAdapterOfSpotMetaEntity.insert(spot);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final SpotMetaEntity spot, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // An entity whose _id matches no row updates nothing and still completes without error.
          __updateAdapterOfSpotMetaEntity.handle(spot);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object markSpotMetaSynced(final String spotId, final String metaKey,
      final long lastSyncTime, final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSpotMetaSynced.acquire();
        int _argIndex = 1;
        // lastSyncTime is bound twice: at 1 as the new time and at 4 as the time the row must
        // still hold, so a match leaves the time unchanged and only sets synced. For example, a
        // value pushed with time 1000 is marked if the row still has 1000. If the row now holds
        // 1200, no row matches and 0 is returned, so the row stays unsynced.
        _stmt.bindLong(_argIndex, lastSyncTime);
        _argIndex = 2;
        if (spotId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, spotId);
        }
        _argIndex = 3;
        if (metaKey == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, metaKey);
        }
        _argIndex = 4;
        _stmt.bindLong(_argIndex, lastSyncTime);
        // The statement is bound before the transaction starts; endTransaction without
        // setTransactionSuccessful rolls back if the update throws.
        __db.beginTransaction();
        try {
          // The number of rows changed: 1 when the row is marked, 0 when the time no longer
          // matches or the row is gone.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // Released after the transaction ends, on success or failure, so the shared statement
          // can be acquired again.
          __preparedStmtOfMarkSpotMetaSynced.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object clearData(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Deletes every row in spot_meta in one statement, with the same acquire and release
        // pattern as markSpotMetaSynced.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearData.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfClearData.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object querySpotMeta(final String spotId,
      final Continuation<? super List<SpotMetaEntity>> continuation) {
    final String _sql = "SELECT * FROM spot_meta WHERE spot_id = ?";
    // The query is acquired and bound on the calling thread, then run by the Callable. false means
    // no transaction is opened.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (spotId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, spotId);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<SpotMetaEntity>>() {
      @Override
      public List<SpotMetaEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readList(_cursor);
        } finally {
          // Closed and released in finally, so the RoomSQLiteQuery returns to Room's pool even
          // when mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getSpotMeta(final String spotId, final String metaKey,
      final Continuation<? super SpotMetaEntity> continuation) {
    final String _sql = "SELECT * FROM spot_meta WHERE spot_id = ? AND meta_key = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (spotId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, spotId);
    }
    _argIndex = 2;
    if (metaKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, metaKey);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<SpotMetaEntity>() {
      @Override
      public SpotMetaEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // spot_id and meta_key are unique together, so the list has at most one row.
          final List<SpotMetaEntity> _list = readList(_cursor);
          return _list.isEmpty() ? null : _list.get(0);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object queryUnsyncedSpotMeta(
      final Continuation<? super List<SpotMetaEntity>> continuation) {
    // Selects rows whose synced is 0; the 0 passed to acquire is the number of bound arguments.
    final String _sql = "SELECT * FROM spot_meta WHERE synced = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<SpotMetaEntity>>() {
      @Override
      public List<SpotMetaEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readList(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public List<SpotMetaEntity> querySavedSpotMetaByIds(final String[] ids) {
    // Not suspend: runs the query on the calling thread and returns the spot_saved rows for the
    // given spot ids.
    return queryByIds(ids, ") AND meta_key = 'spot_saved'");
  }

  @Override
  public List<SpotMetaEntity> querySpotMetaWithNotesByIds(final String[] ids) {
    // The same lookup with the spot_note key; a spot without a note row is simply absent from the
    // result.
    return queryByIds(ids, ") AND meta_key = 'spot_note'");
  }

  /**
   * Both id lookups differ only in the fixed key condition that closes the IN list.
   */
  private List<SpotMetaEntity> queryByIds(final String[] ids, final String keyCondition) {
    // Builds one placeholder per id. For ids a, b and c, called from querySpotMetaWithNotesByIds,
    // the SQL becomes SELECT * FROM spot_meta WHERE spot_id IN (?,?,?) AND meta_key = 'spot_note'.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM spot_meta WHERE spot_id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(keyCondition);
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    // Ids are bound in array order starting at 1, matching the placeholders. A null id is bound as
    // NULL, and spot_id IN (NULL) is never true, so it matches no row.
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Room's guard against running this blocking query inside a suspending transaction; it throws
    // in that case.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readList(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<String> querySpotNote(final String spotId) {
    final String _sql = "SELECT meta_value FROM spot_meta WHERE spot_id = ? AND meta_key = 'spot_note'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (spotId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, spotId);
    }
    // The LiveData runs the query again whenever spot_meta changes while it is observed.
    return __db.getInvalidationTracker().createLiveData(new String[]{"spot_meta"}, false, new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          // Null when the spot has no note row or its meta_value is NULL; otherwise the text of
          // the first row.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getString(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is kept while the LiveData may rerun the query, and is released only when
      // this Callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Integer> getSavedSpotCount() {
    // Counts rows with a non-empty spot_id whose spot_saved value equals 1. COUNT always yields
    // one row, so with no saved spots the LiveData holds 0, not null.
    final String _sql = "SELECT COUNT(spot_id) FROM spot_meta WHERE spot_id != '' AND meta_key = 'spot_saved' AND meta_value == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"spot_meta"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Column indexes are looked up once by name before the loop; getColumnIndexOrThrow throws if a
   * column is missing from the result.
   */
  private static List<SpotMetaEntity> readList(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
    final int _cursorIndexOfSpotId = CursorUtil.getColumnIndexOrThrow(_cursor, "spot_id");
    final int _cursorIndexOfMetaKey = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_key");
    final int _cursorIndexOfMetaValue = CursorUtil.getColumnIndexOrThrow(_cursor, "meta_value");
    final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
    final int _cursorIndexOfSyncStateUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sync_state_updated_time");
    // Sized by the row count; an empty cursor gives an empty list, never null.
    final List<SpotMetaEntity> _result = new ArrayList<SpotMetaEntity>(_cursor.getCount());
    // The cursor starts before the first row, so moveToNext visits every row in query order.
    while(_cursor.moveToNext()) {
      final SpotMetaEntity _item;
      _item = new SpotMetaEntity();
      _item.setId(_cursor.getInt(_cursorIndexOfId));
      _item.setSpot_id(_cursor.getString(_cursorIndexOfSpotId));
      _item.setMeta_key(_cursor.getString(_cursorIndexOfMetaKey));
      // meta_value is checked for NULL explicitly, so an absent value stays null in the entity.
      if (_cursor.isNull(_cursorIndexOfMetaValue)) {
        _item.setMeta_value(null);
      } else {
        _item.setMeta_value(_cursor.getString(_cursorIndexOfMetaValue));
      }
      // synced is read with getInt and sync_state_updated_time with getLong, matching the entity's
      // setters.
      _item.setSynced(_cursor.getInt(_cursorIndexOfSynced));
      _item.setSync_state_updated_time(_cursor.getLong(_cursorIndexOfSyncStateUpdatedTime));
      _result.add(_item);
    }
    return _result;
  }
}
