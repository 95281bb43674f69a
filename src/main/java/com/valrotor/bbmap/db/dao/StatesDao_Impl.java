/*
 * Stores and reads state records in the `states` table through Room: insert-or-replace, update
 * matched by `_id`, and a coroutine lookup by `state_id`. The two writes run at once on the
 * caller's thread, each in its own transaction. The lookup is queued through CoroutinesRoom and
 * builds an entity from the first matching row. Both write adapters bind the same ten columns in
 * the same order, and the update binds the id a second time for its WHERE clause.
 */
package com.valrotor.bbmap.db.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valrotor.bbmap.db.entity.StatesEntity;

import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StatesDao_Impl implements StatesDao {
  private final RoomDatabase db;

  // Writes with INSERT OR REPLACE, so a row that clashes on a key or unique constraint is deleted
  // and replaced rather than raising an error.
  private final EntityInsertionAdapter<StatesEntity> __insertionAdapterOfStatesEntity;

  private final EntityDeletionOrUpdateAdapter<StatesEntity> __updateAdapterOfStatesEntity;

  public StatesDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfStatesEntity = new EntityInsertionAdapter<StatesEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL for `_id`, so 0 is treated as "no key yet" rather
        // than stored as a key.
        return "INSERT OR REPLACE INTO `states` (`_id`,`state_id`,`concept_id`,`country_id`,`abbreviation`,`title`,`lat`,`lng`,`zoom`,`shown`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatesEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getState_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getState_id());
        }
        if (value.getConcept_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getConcept_id());
        }
        if (value.getCountry_id() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCountry_id());
        }
        if (value.getAbbreviation() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAbbreviation());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        stmt.bindDouble(7, value.getLat());
        stmt.bindDouble(8, value.getLng());
        // Zoom is bound as a double here but read back with getFloat in getState, so only float
        // precision comes back.
        stmt.bindDouble(9, value.getZoom());
        stmt.bindLong(10, value.getShown());
      }
    };
    this.__updateAdapterOfStatesEntity = new EntityDeletionOrUpdateAdapter<StatesEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a constraint clash skip the update instead of failing or replacing rows.
        return "UPDATE OR IGNORE `states` SET `_id` = ?,`state_id` = ?,`concept_id` = ?,`country_id` = ?,`abbreviation` = ?,`title` = ?,`lat` = ?,`lng` = ?,`zoom` = ?,`shown` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatesEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getState_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getState_id());
        }
        if (value.getConcept_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getConcept_id());
        }
        if (value.getCountry_id() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCountry_id());
        }
        if (value.getAbbreviation() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAbbreviation());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        stmt.bindDouble(7, value.getLat());
        stmt.bindDouble(8, value.getLng());
        stmt.bindDouble(9, value.getZoom());
        stmt.bindLong(10, value.getShown());
        stmt.bindLong(11, value.getId());
      }
    };
  }

  @Override
  public void insert(final StatesEntity entity) {
    // Fails fast if the thread is inside a suspending coroutine transaction, where this blocking
    // call must not run.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    // If the write throws, setTransactionSuccessful is skipped and endTransaction rolls the change
    // back.
    try {
      __insertionAdapterOfStatesEntity.insert(entity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void update(final StatesEntity entity) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      // handle returns the count of changed rows, which is dropped here. If no row has this id, or
      // the update is ignored, nothing changes and no error is raised.
      __updateAdapterOfStatesEntity.handle(entity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public Object getState(final String id, Continuation<? super StatesEntity> continuation) {
    final String _sql = "SELECT * from states WHERE state_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL. `state_id = NULL` never matches in SQL, so the lookup then yields
    // null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // false means the query runs without opening a transaction.
    return CoroutinesRoom.execute(db, false, new Callable<StatesEntity>() {
      @Override
      public StatesEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Looks up every column index once before reading. A missing column throws instead of
          // reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfStateId = CursorUtil.getColumnIndexOrThrow(_cursor, "state_id");
          final int _cursorIndexOfConceptId = CursorUtil.getColumnIndexOrThrow(_cursor, "concept_id");
          final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "country_id");
          final int _cursorIndexOfAbbreviation = CursorUtil.getColumnIndexOrThrow(_cursor, "abbreviation");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom");
          final int _cursorIndexOfShown = CursorUtil.getColumnIndexOrThrow(_cursor, "shown");
          final StatesEntity _result;
          // Only the first row is read, so other rows with the same state_id are ignored. An empty
          // cursor gives null.
          if(_cursor.moveToFirst()) {
            _result = new StatesEntity();
            _result.setId(_cursor.getInt(_cursorIndexOfId));
            _result.setState_id(_cursor.getString(_cursorIndexOfStateId));
            _result.setConcept_id(_cursor.getString(_cursorIndexOfConceptId));
            _result.setCountry_id(_cursor.getString(_cursorIndexOfCountryId));
            _result.setAbbreviation(_cursor.getString(_cursorIndexOfAbbreviation));
            _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _result.setLat(_cursor.getDouble(_cursorIndexOfLat));
            _result.setLng(_cursor.getDouble(_cursorIndexOfLng));
            _result.setZoom(_cursor.getFloat(_cursorIndexOfZoom));
            _result.setShown(_cursor.getInt(_cursorIndexOfShown));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled query in finally frees both even when
          // reading throws; the statement must not be used after release.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
