/*
 * Maps CitiesEntity objects to and from the `cities` table of a Room database. Writes go through
 * two statement adapters built once in the constructor, and each write runs in its own transaction
 * on the calling thread. The two lookups bind their arguments first, then run a cursor read
 * through CoroutinesRoom as suspending calls. Each read maps at most the first row of its result
 * into a new entity and yields null when no row comes back. Every member works on the one
 * RoomDatabase handed to the constructor.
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

import com.valrotor.bbmap.db.entity.CitiesEntity;

import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings("unchecked")
public final class CitiesDao_Impl implements CitiesDao {
  /**
   * Database that every adapter and query runs against; it also supplies the transaction calls
   * that insert and update use.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CitiesEntity> __insertionAdapterOfCitiesEntity;

  private final EntityDeletionOrUpdateAdapter<CitiesEntity> __updateAdapterOfCitiesEntity;

  public CitiesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The statement text and the binder below are paired, so the ten placeholders and bind indexes
    // 1 to 10 must keep the same column order; a column added or moved has to change both.
    this.__insertionAdapterOfCitiesEntity = new EntityInsertionAdapter<CitiesEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL rather than 0, so an entity whose id is still 0 is
        // written without a key value of its own; OR REPLACE lets a row that clashes on a unique
        // constraint, such as an equal _id, be removed and the new one written in its place.
        return "INSERT OR REPLACE INTO `cities` (`_id`,`city_id`,`state_id`,`concept_id`,`country_id`,`title`,`lat`,`lng`,`zoom`,`shown`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CitiesEntity value) {
        stmt.bindLong(1, value.getId());
        // Each nullable string column is bound explicitly as NULL instead of passing a null value
        // to bindString; the numeric columns after it are primitives and are bound directly.
        if (value.getCity_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCity_id());
        }
        if (value.getState_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getState_id());
        }
        if (value.getConcept_id() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getConcept_id());
        }
        if (value.getCountry_id() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCountry_id());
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
      }
    };
    // Same column order as the insert adapter, plus an eleventh placeholder for the WHERE key.
    this.__updateAdapterOfCitiesEntity = new EntityDeletionOrUpdateAdapter<CitiesEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE, as the DAO declares, makes a constraint clash skip the row without an error.
        return "UPDATE OR IGNORE `cities` SET `_id` = ?,`city_id` = ?,`state_id` = ?,`concept_id` = ?,`country_id` = ?,`title` = ?,`lat` = ?,`lng` = ?,`zoom` = ?,`shown` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CitiesEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getCity_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCity_id());
        }
        if (value.getState_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getState_id());
        }
        if (value.getConcept_id() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getConcept_id());
        }
        if (value.getCountry_id() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCountry_id());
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
        // The WHERE key is the same id that was written in position 1, so the row is found by its
        // current _id and that _id keeps its value; an entity whose id matches no row updates
        // nothing.
        stmt.bindLong(11, value.getId());
      }
    };
  }

  @Override
  public void insert(final CitiesEntity entity) {
    // Blocking write: it fails fast if a suspending Room transaction is open on this thread, then
    // runs the adapter inside a transaction that commits only if setTransactionSuccessful is
    // reached; an exception from the adapter skips that call, and endTransaction in finally rolls
    // the write back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCitiesEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final CitiesEntity entity) {
    // Same transaction pattern as insert, so a failing update leaves the table as it was.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfCitiesEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object getNearestCity(final double currentLat, final double currentLng, final double fudge,
      final Continuation<? super CitiesEntity> $completion) {
    // Ranks shown rows by the squared latitude difference plus the squared longitude difference
    // scaled by fudge. There is no LIMIT, so every shown row is sorted and only the first is read.
    // With a current point of 10, 20 and fudge 0.5, a city at 11, 20 scores 1, while one at 10,
    // 21.2 scores 1.44 * 0.5 = 0.72 and comes first. Equal scores leave the order to SQLite.
    final String _sql = "SELECT * from cities WHERE shown = 1 ORDER BY ((? - lat) * (? - lat) + (? - lng) * (? - lng) * ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    // Latitude fills the first two placeholders and longitude the next two, because each squared
    // term repeats its value; fudge goes last.
    int _argIndex = 1;
    _statement.bindDouble(_argIndex, currentLat);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, currentLat);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, currentLng);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, currentLng);
    _argIndex = 5;
    _statement.bindDouble(_argIndex, fudge);
    // Runs the read off the caller's thread as a suspending call, outside a transaction (false),
    // and resumes the continuation with the entity or null.
    return CoroutinesRoom.execute(__db, false, new Callable<CitiesEntity>() {
      @Override
      public CitiesEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name, so a missing column throws instead of reading
          // the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
          final int _cursorIndexOfStateId = CursorUtil.getColumnIndexOrThrow(_cursor, "state_id");
          final int _cursorIndexOfConceptId = CursorUtil.getColumnIndexOrThrow(_cursor, "concept_id");
          final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "country_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom");
          final int _cursorIndexOfShown = CursorUtil.getColumnIndexOrThrow(_cursor, "shown");
          final CitiesEntity _result;
          if(_cursor.moveToFirst()) {
            _result = new CitiesEntity();
            // _id is read as an int and zoom as a float, although the adapters bind them through
            // bindLong and bindDouble.
            _result.setId(_cursor.getInt(_cursorIndexOfId));
            _result.setCity_id(_cursor.getString(_cursorIndexOfCityId));
            _result.setState_id(_cursor.getString(_cursorIndexOfStateId));
            _result.setConcept_id(_cursor.getString(_cursorIndexOfConceptId));
            _result.setCountry_id(_cursor.getString(_cursorIndexOfCountryId));
            _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _result.setLat(_cursor.getDouble(_cursorIndexOfLat));
            _result.setLng(_cursor.getDouble(_cursorIndexOfLng));
            _result.setZoom(_cursor.getFloat(_cursorIndexOfZoom));
            _result.setShown(_cursor.getInt(_cursorIndexOfShown));
          } else {
            // With no shown city at all, the call resolves to null rather than throwing.
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor and releasing the pooled statement in finally frees both even when
          // mapping throws; the statement must not be used after release.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getCity(final String id, final Continuation<? super CitiesEntity> $completion) {
    // Looks up a city by its city_id text; if several rows share that value, only the first one
    // the database returns is mapped.
    final String _sql = "SELECT * from cities WHERE city_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and city_id = NULL is never true in SQL, so that call resolves to
    // null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<CitiesEntity>() {
      @Override
      public CitiesEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
          final int _cursorIndexOfStateId = CursorUtil.getColumnIndexOrThrow(_cursor, "state_id");
          final int _cursorIndexOfConceptId = CursorUtil.getColumnIndexOrThrow(_cursor, "concept_id");
          final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "country_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom");
          final int _cursorIndexOfShown = CursorUtil.getColumnIndexOrThrow(_cursor, "shown");
          final CitiesEntity _result;
          if(_cursor.moveToFirst()) {
            _result = new CitiesEntity();
            _result.setId(_cursor.getInt(_cursorIndexOfId));
            _result.setCity_id(_cursor.getString(_cursorIndexOfCityId));
            _result.setState_id(_cursor.getString(_cursorIndexOfStateId));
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
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
