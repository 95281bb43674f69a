/*
 * Maps ConceptsEntity objects to and from the `concepts` table. An insert adapter and an update
 * adapter are built once over a shared RoomDatabase. Each blocking write runs in its own
 * transaction, and a suspending lookup by concept_id maps at most one row and yields null when
 * nothing matches.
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

import com.valrotor.bbmap.db.entity.ConceptsEntity;

import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class ConceptsDao_Impl implements ConceptsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ConceptsEntity> __insertionAdapterOfConceptsEntity;

  private final EntityDeletionOrUpdateAdapter<ConceptsEntity> __updateAdapterOfConceptsEntity;

  public ConceptsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The eight placeholders in the statement below match bind indexes 1 to 8 in order, so a
    // column added or moved must change both together.
    this.__insertionAdapterOfConceptsEntity = new EntityInsertionAdapter<ConceptsEntity>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 goes in as NULL through nullif; OR REPLACE lets a row clashing on a unique
        // constraint, such as an equal _id, be removed and replaced by the new one.
        return "INSERT OR REPLACE INTO `concepts` (`_id`,`concept_id`,`country_id`,`title`,`lat`,`lng`,`zoom`,`shown`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConceptsEntity value) {
        stmt.bindLong(1, value.getId());
        // Nullable text columns are bound as NULL explicitly; lat, lng, zoom and shown are
        // primitives and are bound directly.
        if (value.getConcept_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getConcept_id());
        }
        if (value.getCountry_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCountry_id());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        stmt.bindDouble(5, value.getLat());
        stmt.bindDouble(6, value.getLng());
        stmt.bindDouble(7, value.getZoom());
        stmt.bindLong(8, value.getShown());
      }
    };
    this.__updateAdapterOfConceptsEntity = new EntityDeletionOrUpdateAdapter<ConceptsEntity>(__db) {
      @Override
      public String createQuery() {
        // A constraint clash skips the row without an error, as the DAO declares.
        return "UPDATE OR IGNORE `concepts` SET `_id` = ?,`concept_id` = ?,`country_id` = ?,`title` = ?,`lat` = ?,`lng` = ?,`zoom` = ?,`shown` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConceptsEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getConcept_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getConcept_id());
        }
        if (value.getCountry_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCountry_id());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        stmt.bindDouble(5, value.getLat());
        stmt.bindDouble(6, value.getLng());
        stmt.bindDouble(7, value.getZoom());
        stmt.bindLong(8, value.getShown());
        // The ninth placeholder is the WHERE key, the same id as in position 1, so _id keeps its
        // value and an id matching no row changes nothing.
        stmt.bindLong(9, value.getId());
      }
    };
  }

  @Override
  public void insert(final ConceptsEntity entity) {
    // Throws if a suspending Room transaction is open on this thread; the write commits only when
    // setTransactionSuccessful runs, and endTransaction in finally rolls it back if the adapter
    // throws.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfConceptsEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ConceptsEntity entity) {
    // Same pattern as insert, so a failed update leaves the table unchanged.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfConceptsEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object getConcept(final String bbid,
      final Continuation<? super ConceptsEntity> $completion) {
    final String _sql = "SELECT * from concepts WHERE concept_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null bbid binds NULL, which never equals a concept_id under SQL comparison, so the call
    // then resolves to null.
    if (bbid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bbid);
    }
    // Runs the cursor read off the caller's thread outside a transaction and resumes the
    // continuation with the entity or null; if several rows share a concept_id, only the first one
    // returned is mapped.
    return CoroutinesRoom.execute(__db, false, new Callable<ConceptsEntity>() {
      @Override
      public ConceptsEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfConceptId = CursorUtil.getColumnIndexOrThrow(_cursor, "concept_id");
          final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "country_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom");
          final int _cursorIndexOfShown = CursorUtil.getColumnIndexOrThrow(_cursor, "shown");
          final ConceptsEntity _result;
          if(_cursor.moveToFirst()) {
            _result = new ConceptsEntity();
            // _id is read as an int and zoom as a float, narrower than the long and double the
            // adapters bind.
            _result.setId(_cursor.getInt(_cursorIndexOfId));
            _result.setConcept_id(_cursor.getString(_cursorIndexOfConceptId));
            _result.setCountry_id(_cursor.getString(_cursorIndexOfCountryId));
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
          // Both the cursor and the pooled statement are freed even if mapping throws, and the
          // statement must not be used after release.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
