/*
 * Writes and reads rows of the areas table through Room. An insertion adapter and an update
 * adapter bind an AreasEntity's eight fields to SQL parameters, and insert and update each run one
 * statement inside a blocking transaction. getArea looks an area up by area_id as a coroutine call
 * and maps the first matching row back to an AreasEntity, or gives null.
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

import com.valrotor.bbmap.db.entity.AreasEntity;

import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class AreasDao_Impl implements AreasDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AreasEntity> __insertionAdapterOfAreasEntity;

  private final EntityDeletionOrUpdateAdapter<AreasEntity> __updateAdapterOfAreasEntity;

  public AreasDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAreasEntity = new EntityInsertionAdapter<AreasEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL in place of an id of 0; OR REPLACE deletes any row that
        // conflicts on a unique key before writing the new one.
        return "INSERT OR REPLACE INTO `areas` (`_id`,`area_id`,`city_id`,`title`,`lat`,`lng`,`zoom`,`shown`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AreasEntity value) {
        // Parameter positions follow the column list: 1 is _id, 2 to 4 the nullable strings, 5 to
        // 7 lat, lng and zoom, 8 shown; null strings go through bindNull.
        stmt.bindLong(1, value.getId());
        if (value.getArea_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getArea_id());
        }
        if (value.getCity_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCity_id());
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
    this.__updateAdapterOfAreasEntity = new EntityDeletionOrUpdateAdapter<AreasEntity>(__db) {
      @Override
      public String createQuery() {
        // An _id that matches no row changes nothing and raises no error. A constraint conflict
        // skips the row without raising an error.
        return "UPDATE OR IGNORE `areas` SET `_id` = ?,`area_id` = ?,`city_id` = ?,`title` = ?,`lat` = ?,`lng` = ?,`zoom` = ?,`shown` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AreasEntity value) {
        // Positions 1 to 8 bind the new values in column order, and position 9 binds the same id
        // to the WHERE clause, so the row is found by its current _id and that _id is written back
        // unchanged.
        stmt.bindLong(1, value.getId());
        if (value.getArea_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getArea_id());
        }
        if (value.getCity_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCity_id());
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
        stmt.bindLong(9, value.getId());
      }
    };
  }

  @Override
  public void insert(final AreasEntity entity) {
    // Fails fast when called from inside a suspending Room transaction, since this method opens a
    // blocking transaction of its own.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAreasEntity.insert(entity);
      // Marked successful only after the statement runs; if insert throws, endTransaction in
      // finally rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AreasEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same transaction pattern as insert: the update commits only when handle returns normally.
      __updateAdapterOfAreasEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object getArea(final String id, final Continuation<? super AreasEntity> continuation) {
    final String _sql = "SELECT * from areas WHERE area_id = ?";
    // Takes a pooled query object sized for one argument; it must be released after the cursor is
    // closed, which the callable's finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and area_id = NULL is never true in SQL, so getArea(null) yields null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Runs the callable on Room's query executor outside a transaction (the false) and delivers
    // the result through continuation; the returned Object follows Kotlin's suspend-call
    // convention.
    return CoroutinesRoom.execute(__db, false, new Callable<AreasEntity>() {
      @Override
      public AreasEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each lookup throws if the result lacks that column, so a missing column fails here
          // instead of reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
          final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "zoom");
          final int _cursorIndexOfShown = CursorUtil.getColumnIndexOrThrow(_cursor, "shown");
          final AreasEntity _result;
          // Only the first row is read; if several rows share the area_id the rest are ignored,
          // and an empty result gives null.
          if (_cursor.moveToFirst()) {
            _result = new com.valrotor.bbmap.db.entity.AreasEntity();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpArea_id;
            _tmpArea_id = _cursor.getString(_cursorIndexOfAreaId);
            _result.setArea_id(_tmpArea_id);
            final String _tmpCity_id;
            _tmpCity_id = _cursor.getString(_cursorIndexOfCityId);
            _result.setCity_id(_tmpCity_id);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _result.setTitle(_tmpTitle);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            _result.setLat(_tmpLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            _result.setLng(_tmpLng);
            final float _tmpZoom;
            _tmpZoom = _cursor.getFloat(_cursorIndexOfZoom);
            _result.setZoom(_tmpZoom);
            final int _tmpShown;
            _tmpShown = _cursor.getInt(_cursorIndexOfShown);
            _result.setShown(_tmpShown);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Runs on success, on an empty result and when mapping throws, so the cursor is always
          // closed and the pooled statement always returned.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
