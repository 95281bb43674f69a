/*
 * Reads and writes spot records in a Room-managed SQLite database, implementing SpotsDao. Two
 * adapters built in the constructor turn a SpotsEntity into bound statement values: one inserts
 * with replace-on-conflict, the other updates the row that matches the entity's _id. Reads go
 * through the spots_with_meta view, which adds the save and note columns, and each read maps
 * cursor columns by name onto new SpotWithMeta objects. getSpot and querySpots run blocking on the
 * calling thread. The two saved-spot queries return paging factories that run later and reload
 * when spots_with_meta or spot_meta change, and update suspends through Room's coroutine support.
 */
package com.valrotor.bbmap.db.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.valrotor.bbmap.db.entity.SpotsEntity;
import com.valrotor.bbmap.db.view.SpotWithMeta;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Its only state is three final fields set once in the constructor; every method works through
 * them and its own local variables.
 */
public final class SpotsDao_Impl implements SpotsDao {
  /**
   * Database that every method queries and every transaction begins and ends on; both adapters are
   * built against it too.
   */
  private final RoomDatabase __db;

  /**
   * Writes one entity with the INSERT OR REPLACE statement below; insert is its only user.
   */
  private final EntityInsertionAdapter<SpotsEntity> __insertionAdapterOfSpotsEntity;

  /**
   * Writes one entity with the UPDATE OR IGNORE statement below, matched on _id; update is its
   * only user.
   */
  private final EntityDeletionOrUpdateAdapter<SpotsEntity> __updateAdapterOfSpotsEntity;

  /**
   * Builds both adapters once, before any call, passing __db so their statements are prepared
   * against this database. Each adapter supplies its SQL through createQuery and fills the
   * statement through bind.
   */
  public SpotsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpotsEntity = new EntityInsertionAdapter<SpotsEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a _id of 0 into NULL, so SQLite assigns a fresh row id, while any
        // other _id is stored as given. OR REPLACE then deletes any existing row that clashes on
        // the primary key or a unique constraint before inserting. Example: _id 0 adds a new row,
        // while _id 7 with row 7 already present overwrites row 7. The column order here fixes
        // bind positions 1 to 24 below.
        return "INSERT OR REPLACE INTO `spots` (`_id`,`spot_id`,`spot_title`,`spot_subtitle`,`spot_top_label`,`spot_desc`,`google_place_id`,`website`,`address`,`phone`,`hotelinfo`,`spot_type`,`spot_star`,`spot_photo_l_remote_url`,`spot_photo_s_remote_url`,`spot_lat`,`spot_lng`,`country_id`,`concept_id`,`state_id`,`city_id`,`area_id`,`ranking`,`photo_local_uri`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpotsEntity value) {
        // Position 1 is _id, bound as a plain long; the nullif in the SQL is what maps 0 to an
        // auto-assigned key.
        stmt.bindLong(1, value.get_id());
        // Every object-typed field follows this shape: a null value goes through bindNull and
        // anything else through bindString, so the column receives SQL NULL rather than a string.
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getSubtitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSubtitle());
        }
        if (value.getToplabel() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getToplabel());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDesc());
        }
        // getPlace_id writes google_place_id here and getTelephone writes phone at position 10.
        // The field names differ from the column names, and the read methods map them back the
        // same way.
        if (value.getPlace_id() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPlace_id());
        }
        if (value.getWebsite() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getWebsite());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAddress());
        }
        if (value.getTelephone() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTelephone());
        }
        if (value.getHotelinfo() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getHotelinfo());
        }
        // Type and star are primitive ints, so they bind directly as longs with no null branch and
        // these columns never receive NULL from this path.
        stmt.bindLong(12, value.getType());
        stmt.bindLong(13, value.getSpot_star());
        if (value.getSpot_photo_l_remote_url() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSpot_photo_l_remote_url());
        }
        // getPhoto feeds the spot_photo_s_remote_url column at position 15, and the read methods
        // map that column back through setPhoto, so both sides must keep this pairing.
        if (value.getPhoto() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPhoto());
        }
        // Latitude and longitude are primitive doubles, so these columns never receive NULL from
        // this path.
        stmt.bindDouble(16, value.getLat());
        stmt.bindDouble(17, value.getLng());
        if (value.getCountry_id() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCountry_id());
        }
        if (value.getConcept_id() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getConcept_id());
        }
        if (value.getState_id() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getState_id());
        }
        if (value.getCity_id() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getCity_id());
        }
        if (value.getArea_id() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getArea_id());
        }
        // Ranking is written through bindDouble but read back through getFloat in every query
        // below, so stored values keep only float precision when read.
        stmt.bindDouble(23, value.getRanking());
        if (value.getPhoto_local_uri() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getPhoto_local_uri());
        }
      }
    };
    // Its bind fills positions 1 to 24 in the same column order as the insert. A change to one
    // column list must therefore be copied into the other list and into both bind methods.
    this.__updateAdapterOfSpotsEntity = new EntityDeletionOrUpdateAdapter<SpotsEntity>(__db) {
      @Override
      public String createQuery() {
        // This binds the same 24 values as the insert, plus _id again at position 25 for the WHERE
        // clause. OR IGNORE makes a constraint clash skip the row, as the DAO declares. A _id with
        // no stored row changes nothing and raises no error.
        return "UPDATE OR IGNORE `spots` SET `_id` = ?,`spot_id` = ?,`spot_title` = ?,`spot_subtitle` = ?,`spot_top_label` = ?,`spot_desc` = ?,`google_place_id` = ?,`website` = ?,`address` = ?,`phone` = ?,`hotelinfo` = ?,`spot_type` = ?,`spot_star` = ?,`spot_photo_l_remote_url` = ?,`spot_photo_s_remote_url` = ?,`spot_lat` = ?,`spot_lng` = ?,`country_id` = ?,`concept_id` = ?,`state_id` = ?,`city_id` = ?,`area_id` = ?,`ranking` = ?,`photo_local_uri` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpotsEntity value) {
        // _id is bound here and again at position 25, so the SET writes back the same value the
        // WHERE matches on and an update never moves a row to another _id.
        stmt.bindLong(1, value.get_id());
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getSubtitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSubtitle());
        }
        if (value.getToplabel() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getToplabel());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDesc());
        }
        if (value.getPlace_id() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPlace_id());
        }
        if (value.getWebsite() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getWebsite());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAddress());
        }
        if (value.getTelephone() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTelephone());
        }
        if (value.getHotelinfo() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getHotelinfo());
        }
        stmt.bindLong(12, value.getType());
        stmt.bindLong(13, value.getSpot_star());
        if (value.getSpot_photo_l_remote_url() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSpot_photo_l_remote_url());
        }
        if (value.getPhoto() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPhoto());
        }
        stmt.bindDouble(16, value.getLat());
        stmt.bindDouble(17, value.getLng());
        if (value.getCountry_id() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCountry_id());
        }
        if (value.getConcept_id() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getConcept_id());
        }
        if (value.getState_id() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getState_id());
        }
        if (value.getCity_id() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getCity_id());
        }
        if (value.getArea_id() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getArea_id());
        }
        stmt.bindDouble(23, value.getRanking());
        if (value.getPhoto_local_uri() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getPhoto_local_uri());
        }
        stmt.bindLong(25, value.get_id());
      }
    };
  }

  /**
   * Blocking insert of one entity on the caller's thread, wrapped in its own transaction;
   * conflicts replace the old row as described at the query.
   */
  @Override
  public void insert(final SpotsEntity spots) {
    // Room's check that this blocking call is not made from inside a suspending transaction's
    // coroutine context; it throws in that case instead of running.
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls back. endTransaction has to run on every path to close the transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSpotsEntity.insert(spots);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Suspending update. The Continuation parameter is Kotlin's calling convention for suspend
   * functions, and the returned Object is either the Unit result or the coroutine library's
   * suspended marker.
   */
  @Override
  public Object update(final SpotsEntity spots, Continuation<? super Unit> p1) {
    // true asks Room to run the Callable on its transaction dispatcher rather than the caller's
    // thread; the explicit beginTransaction below still opens the transaction itself.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows changed, but that count is dropped here. A _id with
          // no stored row and a row skipped by OR IGNORE therefore both finish as success.
          __updateAdapterOfSpotsEntity.handle(spots);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * Looks up one spot in the spots_with_meta view by spot_id and returns it with its save flag and
   * note, or null when no row matches; it runs blocking on the caller's thread.
   */
  @Override
  public SpotWithMeta getSpot(final String spotId) {
    final String _sql = "SELECT * FROM spots_with_meta WHERE spot_id = ?";
    // Borrowed from Room's shared statement pool with one argument slot; it goes back to the pool
    // at release in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null spotId binds SQL NULL. Since spot_id = NULL is never true in SQL, such a call returns
    // null even if rows with a NULL spot_id exist.
    if (spotId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, spotId);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is opened outside any transaction, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once by name. The OrThrow form throws if the view lacks any of
      // these 26 columns, so renaming a view column breaks this method at run time rather than at
      // build time.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "spot_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "spot_title");
      final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "spot_subtitle");
      final int _cursorIndexOfToplabel = CursorUtil.getColumnIndexOrThrow(_cursor, "spot_top_label");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "spot_desc");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_place_id");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "website");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfTelephone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfHotelinfo = CursorUtil.getColumnIndexOrThrow(_cursor, "hotelinfo");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "spot_type");
      final int _cursorIndexOfSpotStar = CursorUtil.getColumnIndexOrThrow(_cursor, "spot_star");
      final int _cursorIndexOfSpotPhotoLRemoteUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "spot_photo_l_remote_url");
      // spot_photo_s_remote_url lands in setPhoto, the counterpart of getPhoto in both adapters.
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "spot_photo_s_remote_url");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "spot_lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "spot_lng");
      final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "country_id");
      final int _cursorIndexOfConceptId = CursorUtil.getColumnIndexOrThrow(_cursor, "concept_id");
      final int _cursorIndexOfStateId = CursorUtil.getColumnIndexOrThrow(_cursor, "state_id");
      final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
      final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
      final int _cursorIndexOfRanking = CursorUtil.getColumnIndexOrThrow(_cursor, "ranking");
      final int _cursorIndexOfPhotoLocalUri = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_local_uri");
      // save and note are not among the 24 columns the adapters write. They come only from the
      // view, so they are read here but never stored through insert or update.
      final int _cursorIndexOfSave = CursorUtil.getColumnIndexOrThrow(_cursor, "save");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final SpotWithMeta _result;
      // Only the first row is used; if the view returns several rows for one spot_id, the rest are
      // ignored.
      if (_cursor.moveToFirst()) {
        _result = new SpotWithMeta();
        _result.set_id(_cursor.getInt(_cursorIndexOfId));
        _result.setId(_cursor.getString(_cursorIndexOfId_1));
        _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _result.setSubtitle(_cursor.getString(_cursorIndexOfSubtitle));
        _result.setToplabel(_cursor.getString(_cursorIndexOfToplabel));
        _result.setDesc(_cursor.getString(_cursorIndexOfDesc));
        _result.setPlace_id(_cursor.getString(_cursorIndexOfPlaceId));
        _result.setWebsite(_cursor.getString(_cursorIndexOfWebsite));
        _result.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _result.setTelephone(_cursor.getString(_cursorIndexOfTelephone));
        _result.setHotelinfo(_cursor.getString(_cursorIndexOfHotelinfo));
        _result.setType(_cursor.getInt(_cursorIndexOfType));
        _result.setSpot_star(_cursor.getInt(_cursorIndexOfSpotStar));
        _result.setSpot_photo_l_remote_url(_cursor.getString(_cursorIndexOfSpotPhotoLRemoteUrl));
        _result.setPhoto(_cursor.getString(_cursorIndexOfPhoto));
        _result.setLat(_cursor.getDouble(_cursorIndexOfLat));
        _result.setLng(_cursor.getDouble(_cursorIndexOfLng));
        _result.setCountry_id(_cursor.getString(_cursorIndexOfCountryId));
        _result.setConcept_id(_cursor.getString(_cursorIndexOfConceptId));
        _result.setState_id(_cursor.getString(_cursorIndexOfStateId));
        _result.setCity_id(_cursor.getString(_cursorIndexOfCityId));
        _result.setArea_id(_cursor.getString(_cursorIndexOfAreaId));
        _result.setRanking(_cursor.getFloat(_cursorIndexOfRanking));
        _result.setPhoto_local_uri(_cursor.getString(_cursorIndexOfPhotoLocalUri));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSave);
        // save is an integer column turned into a boolean: 1 or any other nonzero value gives
        // true, and 0 gives false.
        _result.setSave(_tmp != 0);
        _result.setNote(_cursor.getString(_cursorIndexOfNote));
      } else {
        // No matching row yields null, so callers must handle a missing spot.
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled statement run on every path, including a
      // failed column lookup. _statement must not be touched after release, because the pool may
      // hand it to another query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Pages through the saved spots of one country. The query does not run here: the returned
   * factory creates data sources that run it page by page when a paging consumer asks.
   */
  @Override
  public DataSource.Factory<Integer, SpotWithMeta> getSavedSpotsInCountry(final String countryId) {
    // The inner join keeps only spots that have a spot_meta row with key spot_saved and value 1,
    // so a spot with value 0 or no such row is left out. If a spot had two matching meta rows, the
    // join would list it twice.
    final String _sql = "SELECT s.* FROM spots_with_meta s INNER JOIN spot_meta m ON s.spot_id = m.spot_id AND m.meta_key = \"spot_saved\" AND m.meta_value = 1 WHERE country_id = ?";
    // Acquired and bound once, here; every data source the factory creates reuses this statement
    // with the same countryId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Null binds SQL NULL, so country_id = NULL matches no row and every page comes back empty.
    if (countryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, countryId);
    }
    // Each create call builds a new data source. After one is invalidated, the paging library asks
    // the factory for another, which reruns the same bound query.
    return new DataSource.Factory<Integer, SpotWithMeta>() {
      @Override
      public LimitOffsetDataSource<SpotWithMeta> create() {
        // LimitOffsetDataSource pages _statement by row position, the Integer key, and watches the
        // two named tables. A write to spots_with_meta or spot_meta, such as a change of a
        // spot_saved value, invalidates it and triggers a reload.
        return new LimitOffsetDataSource<SpotWithMeta>(__db, _statement, false, "spots_with_meta", "spot_meta") {
          @Override
          protected List<SpotWithMeta> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(cursor, "spot_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "spot_title");
            final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(cursor, "spot_subtitle");
            final int _cursorIndexOfToplabel = CursorUtil.getColumnIndexOrThrow(cursor, "spot_top_label");
            final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(cursor, "spot_desc");
            final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(cursor, "google_place_id");
            final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(cursor, "website");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(cursor, "address");
            final int _cursorIndexOfTelephone = CursorUtil.getColumnIndexOrThrow(cursor, "phone");
            final int _cursorIndexOfHotelinfo = CursorUtil.getColumnIndexOrThrow(cursor, "hotelinfo");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "spot_type");
            final int _cursorIndexOfSpotStar = CursorUtil.getColumnIndexOrThrow(cursor, "spot_star");
            final int _cursorIndexOfSpotPhotoLRemoteUrl = CursorUtil.getColumnIndexOrThrow(cursor, "spot_photo_l_remote_url");
            final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(cursor, "spot_photo_s_remote_url");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(cursor, "spot_lat");
            final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(cursor, "spot_lng");
            final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(cursor, "country_id");
            final int _cursorIndexOfConceptId = CursorUtil.getColumnIndexOrThrow(cursor, "concept_id");
            final int _cursorIndexOfStateId = CursorUtil.getColumnIndexOrThrow(cursor, "state_id");
            final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(cursor, "city_id");
            final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(cursor, "area_id");
            final int _cursorIndexOfRanking = CursorUtil.getColumnIndexOrThrow(cursor, "ranking");
            final int _cursorIndexOfPhotoLocalUri = CursorUtil.getColumnIndexOrThrow(cursor, "photo_local_uri");
            final int _cursorIndexOfSave = CursorUtil.getColumnIndexOrThrow(cursor, "save");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(cursor, "note");
            // The capacity is the page's row count, so the list never regrows; an empty page
            // yields an empty list, not null.
            final List<SpotWithMeta> _result = new ArrayList<SpotWithMeta>(cursor.getCount());
            // moveToNext starts before the first row, so the loop visits each row of the page
            // once, in cursor order.
            while(cursor.moveToNext()) {
              final SpotWithMeta _item;
              _item = new SpotWithMeta();
              _item.set_id(cursor.getInt(_cursorIndexOfId));
              _item.setId(cursor.getString(_cursorIndexOfId_1));
              _item.setTitle(cursor.getString(_cursorIndexOfTitle));
              _item.setSubtitle(cursor.getString(_cursorIndexOfSubtitle));
              _item.setToplabel(cursor.getString(_cursorIndexOfToplabel));
              _item.setDesc(cursor.getString(_cursorIndexOfDesc));
              _item.setPlace_id(cursor.getString(_cursorIndexOfPlaceId));
              _item.setWebsite(cursor.getString(_cursorIndexOfWebsite));
              _item.setAddress(cursor.getString(_cursorIndexOfAddress));
              _item.setTelephone(cursor.getString(_cursorIndexOfTelephone));
              _item.setHotelinfo(cursor.getString(_cursorIndexOfHotelinfo));
              _item.setType(cursor.getInt(_cursorIndexOfType));
              _item.setSpot_star(cursor.getInt(_cursorIndexOfSpotStar));
              _item.setSpot_photo_l_remote_url(cursor.getString(_cursorIndexOfSpotPhotoLRemoteUrl));
              _item.setPhoto(cursor.getString(_cursorIndexOfPhoto));
              _item.setLat(cursor.getDouble(_cursorIndexOfLat));
              _item.setLng(cursor.getDouble(_cursorIndexOfLng));
              _item.setCountry_id(cursor.getString(_cursorIndexOfCountryId));
              _item.setConcept_id(cursor.getString(_cursorIndexOfConceptId));
              _item.setState_id(cursor.getString(_cursorIndexOfStateId));
              _item.setCity_id(cursor.getString(_cursorIndexOfCityId));
              _item.setArea_id(cursor.getString(_cursorIndexOfAreaId));
              _item.setRanking(cursor.getFloat(_cursorIndexOfRanking));
              _item.setPhoto_local_uri(cursor.getString(_cursorIndexOfPhotoLocalUri));
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfSave);
              _item.setSave(_tmp != 0);
              _item.setNote(cursor.getString(_cursorIndexOfNote));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Pages through saved spots whose coordinates lie strictly inside a latitude and longitude box.
   * The parameters arrive as maxLat, maxLng, minLat, minLng but are bound in the order the SQL
   * uses them.
   */
  @Override
  public DataSource.Factory<Integer, SpotWithMeta> querySavedSpotsInBounds(final double maxLat,
      final double maxLng, final double minLat, final double minLng) {
    // All four bounds are strict. With minLat 10, maxLat 20, minLng 30 and maxLng 40, a spot at
    // 15, 35 is kept, but one at exactly 20, 35 is not. If a min exceeds its max on either axis,
    // no row can pass both tests and the pages are empty.
    final String _sql = "SELECT s.* FROM spots_with_meta s INNER JOIN spot_meta m ON s.spot_id = m.spot_id AND m.meta_key = \"spot_saved\" AND m.meta_value = 1 WHERE spot_lat < ? AND spot_lat > ? AND spot_lng < ? AND spot_lng > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // The bind order follows the placeholders: 1 maxLat, 2 minLat, 3 maxLng, 4 minLng. Swapping
    // any two of these would silently change the box.
    _statement.bindDouble(_argIndex, maxLat);
    _argIndex = 2;
    _statement.bindDouble(_argIndex, minLat);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, maxLng);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, minLng);
    return new DataSource.Factory<Integer, SpotWithMeta>() {
      @Override
      public LimitOffsetDataSource<SpotWithMeta> create() {
        // Uses the same paging source and table watch as getSavedSpotsInCountry, so a change in
        // spot_meta refreshes these pages too.
        return new LimitOffsetDataSource<SpotWithMeta>(__db, _statement, false, "spots_with_meta", "spot_meta") {
          @Override
          protected List<SpotWithMeta> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(cursor, "spot_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "spot_title");
            final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(cursor, "spot_subtitle");
            final int _cursorIndexOfToplabel = CursorUtil.getColumnIndexOrThrow(cursor, "spot_top_label");
            final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(cursor, "spot_desc");
            final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(cursor, "google_place_id");
            final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(cursor, "website");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(cursor, "address");
            final int _cursorIndexOfTelephone = CursorUtil.getColumnIndexOrThrow(cursor, "phone");
            final int _cursorIndexOfHotelinfo = CursorUtil.getColumnIndexOrThrow(cursor, "hotelinfo");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "spot_type");
            final int _cursorIndexOfSpotStar = CursorUtil.getColumnIndexOrThrow(cursor, "spot_star");
            final int _cursorIndexOfSpotPhotoLRemoteUrl = CursorUtil.getColumnIndexOrThrow(cursor, "spot_photo_l_remote_url");
            final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(cursor, "spot_photo_s_remote_url");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(cursor, "spot_lat");
            final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(cursor, "spot_lng");
            final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(cursor, "country_id");
            final int _cursorIndexOfConceptId = CursorUtil.getColumnIndexOrThrow(cursor, "concept_id");
            final int _cursorIndexOfStateId = CursorUtil.getColumnIndexOrThrow(cursor, "state_id");
            final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(cursor, "city_id");
            final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(cursor, "area_id");
            final int _cursorIndexOfRanking = CursorUtil.getColumnIndexOrThrow(cursor, "ranking");
            final int _cursorIndexOfPhotoLocalUri = CursorUtil.getColumnIndexOrThrow(cursor, "photo_local_uri");
            final int _cursorIndexOfSave = CursorUtil.getColumnIndexOrThrow(cursor, "save");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(cursor, "note");
            final List<SpotWithMeta> _result = new ArrayList<SpotWithMeta>(cursor.getCount());
            while(cursor.moveToNext()) {
              final SpotWithMeta _item;
              _item = new SpotWithMeta();
              _item.set_id(cursor.getInt(_cursorIndexOfId));
              _item.setId(cursor.getString(_cursorIndexOfId_1));
              _item.setTitle(cursor.getString(_cursorIndexOfTitle));
              _item.setSubtitle(cursor.getString(_cursorIndexOfSubtitle));
              _item.setToplabel(cursor.getString(_cursorIndexOfToplabel));
              _item.setDesc(cursor.getString(_cursorIndexOfDesc));
              _item.setPlace_id(cursor.getString(_cursorIndexOfPlaceId));
              _item.setWebsite(cursor.getString(_cursorIndexOfWebsite));
              _item.setAddress(cursor.getString(_cursorIndexOfAddress));
              _item.setTelephone(cursor.getString(_cursorIndexOfTelephone));
              _item.setHotelinfo(cursor.getString(_cursorIndexOfHotelinfo));
              _item.setType(cursor.getInt(_cursorIndexOfType));
              _item.setSpot_star(cursor.getInt(_cursorIndexOfSpotStar));
              _item.setSpot_photo_l_remote_url(cursor.getString(_cursorIndexOfSpotPhotoLRemoteUrl));
              _item.setPhoto(cursor.getString(_cursorIndexOfPhoto));
              _item.setLat(cursor.getDouble(_cursorIndexOfLat));
              _item.setLng(cursor.getDouble(_cursorIndexOfLng));
              _item.setCountry_id(cursor.getString(_cursorIndexOfCountryId));
              _item.setConcept_id(cursor.getString(_cursorIndexOfConceptId));
              _item.setState_id(cursor.getString(_cursorIndexOfStateId));
              _item.setCity_id(cursor.getString(_cursorIndexOfCityId));
              _item.setArea_id(cursor.getString(_cursorIndexOfAreaId));
              _item.setRanking(cursor.getFloat(_cursorIndexOfRanking));
              _item.setPhoto_local_uri(cursor.getString(_cursorIndexOfPhotoLocalUri));
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfSave);
              _item.setSave(_tmp != 0);
              _item.setNote(cursor.getString(_cursorIndexOfNote));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Runs a caller-built query and maps whatever spot columns it returns. It reads spots_with_meta
   * only if the caller's SQL names it, and it runs blocking on the caller's thread.
   */
  @Override
  public List<SpotWithMeta> querySpots(final SimpleSQLiteQuery sql) {
    __db.assertNotSuspendingTransaction();
    // The caller's SimpleSQLiteQuery supplies both the SQL and its arguments; no transaction is
    // opened around it.
    final Cursor _cursor = DBUtil.query(__db, sql, false, null);
    try {
      // getColumnIndex returns -1 for an absent column instead of throwing, so the query may
      // select any subset of columns, such as only spot_id and spot_title.
      final int _cursorIndexOfSave = CursorUtil.getColumnIndex(_cursor, "save");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndex(_cursor, "note");
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "_id");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndex(_cursor, "spot_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "spot_title");
      final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndex(_cursor, "spot_subtitle");
      final int _cursorIndexOfToplabel = CursorUtil.getColumnIndex(_cursor, "spot_top_label");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndex(_cursor, "spot_desc");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndex(_cursor, "google_place_id");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndex(_cursor, "website");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndex(_cursor, "address");
      final int _cursorIndexOfTelephone = CursorUtil.getColumnIndex(_cursor, "phone");
      final int _cursorIndexOfHotelinfo = CursorUtil.getColumnIndex(_cursor, "hotelinfo");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "spot_type");
      final int _cursorIndexOfSpotStar = CursorUtil.getColumnIndex(_cursor, "spot_star");
      final int _cursorIndexOfSpotPhotoLRemoteUrl = CursorUtil.getColumnIndex(_cursor, "spot_photo_l_remote_url");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndex(_cursor, "spot_photo_s_remote_url");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndex(_cursor, "spot_lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndex(_cursor, "spot_lng");
      final int _cursorIndexOfCountryId = CursorUtil.getColumnIndex(_cursor, "country_id");
      final int _cursorIndexOfConceptId = CursorUtil.getColumnIndex(_cursor, "concept_id");
      final int _cursorIndexOfStateId = CursorUtil.getColumnIndex(_cursor, "state_id");
      final int _cursorIndexOfCityId = CursorUtil.getColumnIndex(_cursor, "city_id");
      final int _cursorIndexOfAreaId = CursorUtil.getColumnIndex(_cursor, "area_id");
      final int _cursorIndexOfRanking = CursorUtil.getColumnIndex(_cursor, "ranking");
      final int _cursorIndexOfPhotoLocalUri = CursorUtil.getColumnIndex(_cursor, "photo_local_uri");
      // Sized to the full result count. Every row is read into memory before returning, so a query
      // with many rows builds one large list.
      final List<SpotWithMeta> _result = new ArrayList<SpotWithMeta>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SpotWithMeta _item;
        _item = new SpotWithMeta();
        // Each field is set only when its column exists; a missing column leaves that field as the
        // SpotWithMeta constructor set it. Example: SELECT spot_id FROM spots yields items with
        // only the id field set.
        if (_cursorIndexOfSave != -1) {
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfSave);
          _item.setSave(_tmp != 0);
        }
        if (_cursorIndexOfNote != -1) {
          _item.setNote(_cursor.getString(_cursorIndexOfNote));
        }
        if (_cursorIndexOfId != -1) {
          _item.set_id(_cursor.getInt(_cursorIndexOfId));
        }
        if (_cursorIndexOfId_1 != -1) {
          _item.setId(_cursor.getString(_cursorIndexOfId_1));
        }
        if (_cursorIndexOfTitle != -1) {
          _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        }
        if (_cursorIndexOfSubtitle != -1) {
          _item.setSubtitle(_cursor.getString(_cursorIndexOfSubtitle));
        }
        if (_cursorIndexOfToplabel != -1) {
          _item.setToplabel(_cursor.getString(_cursorIndexOfToplabel));
        }
        if (_cursorIndexOfDesc != -1) {
          _item.setDesc(_cursor.getString(_cursorIndexOfDesc));
        }
        if (_cursorIndexOfPlaceId != -1) {
          _item.setPlace_id(_cursor.getString(_cursorIndexOfPlaceId));
        }
        if (_cursorIndexOfWebsite != -1) {
          _item.setWebsite(_cursor.getString(_cursorIndexOfWebsite));
        }
        if (_cursorIndexOfAddress != -1) {
          _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
        }
        if (_cursorIndexOfTelephone != -1) {
          _item.setTelephone(_cursor.getString(_cursorIndexOfTelephone));
        }
        if (_cursorIndexOfHotelinfo != -1) {
          _item.setHotelinfo(_cursor.getString(_cursorIndexOfHotelinfo));
        }
        if (_cursorIndexOfType != -1) {
          _item.setType(_cursor.getInt(_cursorIndexOfType));
        }
        if (_cursorIndexOfSpotStar != -1) {
          _item.setSpot_star(_cursor.getInt(_cursorIndexOfSpotStar));
        }
        if (_cursorIndexOfSpotPhotoLRemoteUrl != -1) {
          _item.setSpot_photo_l_remote_url(_cursor.getString(_cursorIndexOfSpotPhotoLRemoteUrl));
        }
        if (_cursorIndexOfPhoto != -1) {
          _item.setPhoto(_cursor.getString(_cursorIndexOfPhoto));
        }
        if (_cursorIndexOfLat != -1) {
          _item.setLat(_cursor.getDouble(_cursorIndexOfLat));
        }
        if (_cursorIndexOfLng != -1) {
          _item.setLng(_cursor.getDouble(_cursorIndexOfLng));
        }
        if (_cursorIndexOfCountryId != -1) {
          _item.setCountry_id(_cursor.getString(_cursorIndexOfCountryId));
        }
        if (_cursorIndexOfConceptId != -1) {
          _item.setConcept_id(_cursor.getString(_cursorIndexOfConceptId));
        }
        if (_cursorIndexOfStateId != -1) {
          _item.setState_id(_cursor.getString(_cursorIndexOfStateId));
        }
        if (_cursorIndexOfCityId != -1) {
          _item.setCity_id(_cursor.getString(_cursorIndexOfCityId));
        }
        if (_cursorIndexOfAreaId != -1) {
          _item.setArea_id(_cursor.getString(_cursorIndexOfAreaId));
        }
        if (_cursorIndexOfRanking != -1) {
          _item.setRanking(_cursor.getFloat(_cursorIndexOfRanking));
        }
        if (_cursorIndexOfPhotoLocalUri != -1) {
          _item.setPhoto_local_uri(_cursor.getString(_cursorIndexOfPhotoLocalUri));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
