/*
 * Defines and checks the on-disk SQLite schema for a Room database of map data. It covers eight
 * tables (offline maps, spots, per-spot metadata, and a country, concept, state, city and area
 * hierarchy) and three read-only views built from them. createOpenHelper wraps the schema in a
 * RoomOpenHelper delegate that Room calls to create, drop, validate or open the file.
 * createInvalidationTracker tells Room which tables feed each view, so observers of a view are
 * notified when its base tables change. The DAO accessors each build their implementation once,
 * lazily, and hand it this database as its shared connection source.
 */
package com.valrotor.bbmap.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.ViewInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.valrotor.bbmap.db.dao.AreasDao;
import com.valrotor.bbmap.db.dao.AreasDao_Impl;
import com.valrotor.bbmap.db.dao.CitiesDao;
import com.valrotor.bbmap.db.dao.CitiesDao_Impl;
import com.valrotor.bbmap.db.dao.ConceptsDao;
import com.valrotor.bbmap.db.dao.ConceptsDao_Impl;
import com.valrotor.bbmap.db.dao.CountriesDao;
import com.valrotor.bbmap.db.dao.CountriesDao_Impl;
import com.valrotor.bbmap.db.dao.CountriesWithSavesDao;
import com.valrotor.bbmap.db.dao.CountriesWithSavesDao_Impl;
import com.valrotor.bbmap.db.dao.OfflineMapsDao;
import com.valrotor.bbmap.db.dao.OfflineMapsDao_Impl;
import com.valrotor.bbmap.db.dao.SearchSuggDao;
import com.valrotor.bbmap.db.dao.SearchSuggDao_Impl;
import com.valrotor.bbmap.db.dao.SpotMetaDao;
import com.valrotor.bbmap.db.dao.SpotMetaDao_Impl;
import com.valrotor.bbmap.db.dao.SpotsDao;
import com.valrotor.bbmap.db.dao.SpotsDao_Impl;
import com.valrotor.bbmap.db.dao.StatesDao;
import com.valrotor.bbmap.db.dao.StatesDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database class. It holds one cached DAO per accessor, and every accessor guards its
 * field with the same lock on this instance.
 */
@SuppressWarnings("unchecked")
public final class BBMapRoomDatabase_Impl extends BBMapRoomDatabase {
  /**
   * Each DAO field is volatile because the accessors read it outside the lock. Without volatile,
   * another thread could see a non-null reference to a DAO that is not yet fully built.
   */
  private volatile OfflineMapsDao _offlineMapsDao;

  private volatile SpotsDao _spotsDao;

  private volatile SpotMetaDao _spotMetaDao;

  private volatile CountriesDao _countriesDao;

  private volatile ConceptsDao _conceptsDao;

  private volatile StatesDao _statesDao;

  private volatile CitiesDao _citiesDao;

  private volatile AreasDao _areasDao;

  private volatile CountriesWithSavesDao _countriesWithSavesDao;

  private volatile SearchSuggDao _searchSuggDao;

  /**
   * Called by Room when the database is built. It returns the helper that opens the file, and
   * every lifecycle hook below runs through the callback assembled here.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 13 passed to the delegate is the schema version that RoomOpenHelper compares with the
    // file's stored version to decide between create, migrate and open. The two strings passed
    // after the delegate are the identity hashes checked against room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(13) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each offline map record tracks three downloads (skm, spots, thumb) with the same set of
        // fields: size, version, dl_version, dl_path, dl_size and state. It also has an overall
        // state, and every state and size column defaults to 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `offline_maps` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT NOT NULL, `gid` TEXT NOT NULL, `gtype` TEXT NOT NULL, `lat_max` REAL NOT NULL, `lat_min` REAL NOT NULL, `lng_max` REAL NOT NULL, `lng_min` REAL NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `zoom` REAL NOT NULL, `title` TEXT NOT NULL, `subtitle` TEXT, `level` INTEGER NOT NULL, `parent_code` TEXT NOT NULL, `skm_size` INTEGER NOT NULL DEFAULT 0, `skm_version` TEXT, `skm_dl_version` TEXT, `skm_dl_path` TEXT, `skm_dl_size` INTEGER NOT NULL DEFAULT 0, `skm_state` INTEGER NOT NULL DEFAULT 0, `spots_size` INTEGER NOT NULL DEFAULT 0, `spots_version` TEXT, `spots_dl_version` TEXT, `spots_dl_path` TEXT, `spots_dl_size` INTEGER NOT NULL DEFAULT 0, `spots_state` INTEGER NOT NULL DEFAULT 0, `thumb_size` INTEGER NOT NULL DEFAULT 0, `thumb_version` TEXT, `thumb_dl_version` TEXT, `thumb_dl_path` TEXT, `thumb_dl_size` INTEGER NOT NULL DEFAULT 0, `thumb_state` INTEGER NOT NULL DEFAULT 0, `state` INTEGER NOT NULL DEFAULT 0)");
        // The unique index makes code a natural key. A second row with the same code is rejected
        // or replaced, depending on the conflict strategy the DAO uses.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_offline_maps_code` ON `offline_maps` (`code`)");
        // Spots are keyed in practice by spot_id, while _id is only a row counter. The country,
        // concept, state, city and area ids are nullable, so a spot may sit outside the hierarchy,
        // and the views below handle those NULLs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `spots` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `spot_id` TEXT NOT NULL, `spot_title` TEXT NOT NULL, `spot_subtitle` TEXT, `spot_top_label` TEXT, `spot_desc` TEXT, `google_place_id` TEXT, `website` TEXT, `address` TEXT, `phone` TEXT, `hotelinfo` TEXT, `spot_type` INTEGER NOT NULL DEFAULT 0, `spot_star` INTEGER NOT NULL DEFAULT 0, `spot_photo_l_remote_url` TEXT, `spot_photo_s_remote_url` TEXT, `spot_lat` REAL NOT NULL, `spot_lng` REAL NOT NULL, `country_id` TEXT, `concept_id` TEXT, `state_id` TEXT, `city_id` TEXT, `area_id` TEXT, `ranking` REAL NOT NULL DEFAULT 0, `photo_local_uri` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_spots_spot_id` ON `spots` (`spot_id`)");
        // Stores one row per (spot, key) pair. New rows default to synced = 1 and
        // sync_state_updated_time = 0 unless the insert sets them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `spot_meta` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `spot_id` TEXT NOT NULL, `meta_key` TEXT NOT NULL, `meta_value` TEXT, `synced` INTEGER NOT NULL DEFAULT 1, `sync_state_updated_time` INTEGER NOT NULL DEFAULT 0)");
        // The unique pair (spot_id, meta_key) guarantees at most one value per key per spot. The
        // joins in spots_with_meta rely on this, so each spot produces at most one joined row per
        // key.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_spot_meta_spot_id_meta_key` ON `spot_meta` (`spot_id`, `meta_key`)");
        // country_code defaults to the empty string rather than NULL, so the unique pair below
        // always has two non-null parts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `countries` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `country_code` TEXT NOT NULL DEFAULT '', `country_id` TEXT NOT NULL, `expanded` INTEGER NOT NULL DEFAULT 1, `title` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `zoom` REAL NOT NULL, `shown` INTEGER NOT NULL DEFAULT 0)");
        // Because uniqueness covers the pair, the same country_id may appear twice with different
        // country_code values. Joins on country_id alone can then match more than one row.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_countries_country_id_country_code` ON `countries` (`country_id`, `country_code`)");
        // Concepts sit under a country, referenced by country_id text only. No foreign key is
        // declared, so nothing stops a concept from pointing at a missing country.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `concepts` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `concept_id` TEXT NOT NULL, `country_id` TEXT NOT NULL, `title` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `zoom` REAL NOT NULL, `shown` INTEGER NOT NULL DEFAULT 0)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_concepts_concept_id` ON `concepts` (`concept_id`)");
        // States carry both concept_id and country_id, so a lookup can go straight to the country
        // without passing through the concept.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `states` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `state_id` TEXT NOT NULL, `concept_id` TEXT NOT NULL, `country_id` TEXT NOT NULL, `abbreviation` TEXT, `title` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `zoom` REAL NOT NULL, `shown` INTEGER NOT NULL DEFAULT 0)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_states_state_id` ON `states` (`state_id`)");
        // Cities repeat every ancestor id (state, concept, country). search_sugg joins them to
        // countries directly through country_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cities` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `city_id` TEXT NOT NULL, `state_id` TEXT NOT NULL, `concept_id` TEXT NOT NULL, `country_id` TEXT NOT NULL, `title` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `zoom` REAL NOT NULL, `shown` INTEGER NOT NULL DEFAULT 0)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_cities_city_id` ON `cities` (`city_id`)");
        // Areas reference only city_id. That is why search_sugg takes an area's subtitle from the
        // city title, not from a country.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `areas` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `area_id` TEXT NOT NULL, `city_id` TEXT NOT NULL, `title` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `zoom` REAL NOT NULL, `shown` INTEGER NOT NULL DEFAULT 0)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_areas_area_id` ON `areas` (`area_id`)");
        // Adds save and note to every spot. The first LEFT JOIN matches only a spot_saved row
        // whose value equals 1. meta_value has TEXT affinity, so SQLite compares it with the
        // literal as text. Example: a spot with a spot_saved value of '1' gets save = 1; a spot
        // with no such row gets m.meta_value NULL, the CASE falls to ELSE and save = 0. note is
        // the spot_note value, or NULL when absent.
        _db.execSQL("CREATE VIEW `spots_with_meta` AS SELECT s.*,CASE WHEN m.meta_value = 1 THEN 1 ELSE 0 END AS save,m2.meta_value as note FROM spots s LEFT JOIN spot_meta m ON s.spot_id = m.spot_id AND m.meta_key = \"spot_saved\" AND m.meta_value = 1 LEFT JOIN spot_meta m2 ON s.spot_id = m2.spot_id AND m2.meta_key = \"spot_note\" AND m2.meta_value IS NOT NULL");
        // Lists only countries that have at least one saved spot, with the count, flagged p = 1. A
        // second branch adds one row with _id -1, empty id and title, zoom 4 and p = 2 for saved
        // spots whose country_id is NULL. Example: two saved spots in country A and one without a
        // country give (A, 2, p 1), then (-1, 1, p 2). ORDER BY p, title puts the countries
        // alphabetically before that row, which disappears when no such spots exist.
        _db.execSQL("CREATE VIEW `countries_with_saves` AS SELECT c._id, c.country_id, c.title, c.lat, c.lng, c.zoom, count(s.spot_id) as count, expanded, 1 as p FROM spots s INNER JOIN countries c ON c.country_id=s.country_id INNER JOIN spot_meta m ON s.spot_id = m.spot_id AND m.meta_key = \"spot_saved\" AND m.meta_value = 1 GROUP BY s.country_id UNION SELECT -1, '', '', 0, 0, 4, count(s.spot_id) as count, 0, 2 as p FROM spots s INNER JOIN spot_meta m ON s.spot_id = m.spot_id AND m.meta_key = \"spot_saved\" AND m.meta_value = 1 WHERE country_id IS NULL GROUP BY country_id ORDER BY p,title");
        // Builds one flat suggestion list from all six sources, with a fixed ranking per level:
        // country 5000, concept 4000, state 3000, city 2000, area 1000. Spots use their own
        // ranking column. Spot rows leave gtype and gid empty and put spot_id in tag. Area and
        // spot subtitles come from the city title, the others from the country title, and a LEFT
        // JOIN with no match leaves the subtitle NULL. UNION also drops rows that are exact
        // duplicates.
        _db.execSQL("CREATE VIEW `search_sugg` AS SELECT title, '' AS subtitle,'country' AS gtype, country_id AS gid,'' AS tag, 5000 AS ranking FROM countries UNION SELECT cc.title,c.title AS subtitle,'concept' AS gtype,cc.concept_id AS gid,'' AS tag, 4000 AS ranking FROM concepts cc LEFT JOIN countries c ON c.country_id=cc.country_id UNION SELECT s.title, c.title AS subtitle,'state' AS gtype, s.state_id AS gid,'' AS tag, 3000 AS ranking FROM states s LEFT JOIN countries c ON c.country_id=s.country_id UNION SELECT s.title, c.title AS subtitle, 'city' AS gtype, s.city_id AS gid,'' AS tag, 2000 AS ranking FROM cities s LEFT JOIN countries c ON c.country_id=s.country_id UNION SELECT a.title, c.title AS subtitle, 'area' AS gtype, a.area_id AS gid, '' AS tag, 1000 AS ranking FROM areas a LEFT JOIN cities c ON c.city_id=a.city_id UNION SELECT spot_title AS title, c.title AS subtitle, '' AS gtype, '' AS gid, spot_id AS tag, ranking AS ranking FROM spots s LEFT JOIN cities c ON c.city_id=s.city_id");
        // room_master_table is Room's own bookkeeping table. It is not listed among the tables to
        // drop, clear or track below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored hash must equal the identity hash given to RoomOpenHelper. On a later open,
        // Room compares the two and rejects the file when they differ. Any change to the schema
        // text above has to move together with both values.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7233e6d806ded508483a2342fbf3a502')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `offline_maps`");
        _db.execSQL("DROP TABLE IF EXISTS `spots`");
        _db.execSQL("DROP TABLE IF EXISTS `spot_meta`");
        _db.execSQL("DROP TABLE IF EXISTS `countries`");
        _db.execSQL("DROP TABLE IF EXISTS `concepts`");
        _db.execSQL("DROP TABLE IF EXISTS `states`");
        _db.execSQL("DROP TABLE IF EXISTS `cities`");
        _db.execSQL("DROP TABLE IF EXISTS `areas`");
        _db.execSQL("DROP VIEW IF EXISTS `spots_with_meta`");
        _db.execSQL("DROP VIEW IF EXISTS `countries_with_saves`");
        _db.execSQL("DROP VIEW IF EXISTS `search_sugg`");
        // Listeners hear onDestructiveMigration only after every table and view is gone, so they
        // observe an empty schema. createAllTables then rebuilds it.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the tracker is initialised and before callbacks run. Both
        // of those steps, and anything a callback does through this database, need the live
        // connection.
        mDatabase = _db;
        // Sets up the change-tracking state that the map from createInvalidationTracker relies on.
        // Without it, observers of tables or views would never be notified.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map capacity equals the column count of the table. Each Column takes a name, a type,
        // a NOT NULL flag, a primary key position (1 for _id, 0 otherwise), a default in SQL text
        // form and its origin.
        final HashMap<String, TableInfo.Column> _columnsOfflineMaps = new HashMap<String, TableInfo.Column>(34);
        _columnsOfflineMaps.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("code", new TableInfo.Column("code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("gid", new TableInfo.Column("gid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("gtype", new TableInfo.Column("gtype", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("lat_max", new TableInfo.Column("lat_max", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("lat_min", new TableInfo.Column("lat_min", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("lng_max", new TableInfo.Column("lng_max", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("lng_min", new TableInfo.Column("lng_min", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("zoom", new TableInfo.Column("zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("level", new TableInfo.Column("level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("parent_code", new TableInfo.Column("parent_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default "0" must match the DEFAULT 0 clause in createAllTables as text. A column
        // added with a different default would fail validation even if every other attribute
        // matched.
        _columnsOfflineMaps.put("skm_size", new TableInfo.Column("skm_size", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("skm_version", new TableInfo.Column("skm_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("skm_dl_version", new TableInfo.Column("skm_dl_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("skm_dl_path", new TableInfo.Column("skm_dl_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("skm_dl_size", new TableInfo.Column("skm_dl_size", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("skm_state", new TableInfo.Column("skm_state", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("spots_size", new TableInfo.Column("spots_size", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("spots_version", new TableInfo.Column("spots_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("spots_dl_version", new TableInfo.Column("spots_dl_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("spots_dl_path", new TableInfo.Column("spots_dl_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("spots_dl_size", new TableInfo.Column("spots_dl_size", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("spots_state", new TableInfo.Column("spots_state", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("thumb_size", new TableInfo.Column("thumb_size", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("thumb_version", new TableInfo.Column("thumb_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("thumb_dl_version", new TableInfo.Column("thumb_dl_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("thumb_dl_path", new TableInfo.Column("thumb_dl_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("thumb_dl_size", new TableInfo.Column("thumb_dl_size", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("thumb_state", new TableInfo.Column("thumb_state", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineMaps.put("state", new TableInfo.Column("state", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // The empty foreign key set is part of the comparison, so adding a FOREIGN KEY clause in
        // SQL without declaring it here would also fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineMaps = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineMaps = new HashSet<TableInfo.Index>(1);
        // The index is compared by name, uniqueness and column list. Renaming the index in the
        // CREATE statement alone would break validation.
        _indicesOfflineMaps.add(new TableInfo.Index("index_offline_maps_code", true, Arrays.asList("code")));
        final TableInfo _infoOfflineMaps = new TableInfo("offline_maps", _columnsOfflineMaps, _foreignKeysOfflineMaps, _indicesOfflineMaps);
        final TableInfo _existingOfflineMaps = TableInfo.read(_db, "offline_maps");
        if (! _infoOfflineMaps.equals(_existingOfflineMaps)) {
          // The message names the table and its entity class, then prints both shapes so a
          // mismatch can be diagnosed from the log.
          return new RoomOpenHelper.ValidationResult(false, "offline_maps(com.valrotor.bbmap.db.entity.OfflineMapEntity).\n"
                  + " Expected:\n" + _infoOfflineMaps + "\n"
                  + " Found:\n" + _existingOfflineMaps);
        }
        final HashMap<String, TableInfo.Column> _columnsSpots = new HashMap<String, TableInfo.Column>(24);
        _columnsSpots.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("spot_id", new TableInfo.Column("spot_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("spot_title", new TableInfo.Column("spot_title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("spot_subtitle", new TableInfo.Column("spot_subtitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("spot_top_label", new TableInfo.Column("spot_top_label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("spot_desc", new TableInfo.Column("spot_desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("google_place_id", new TableInfo.Column("google_place_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("website", new TableInfo.Column("website", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("hotelinfo", new TableInfo.Column("hotelinfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("spot_type", new TableInfo.Column("spot_type", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("spot_star", new TableInfo.Column("spot_star", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("spot_photo_l_remote_url", new TableInfo.Column("spot_photo_l_remote_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("spot_photo_s_remote_url", new TableInfo.Column("spot_photo_s_remote_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("spot_lat", new TableInfo.Column("spot_lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("spot_lng", new TableInfo.Column("spot_lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("country_id", new TableInfo.Column("country_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("concept_id", new TableInfo.Column("concept_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("state_id", new TableInfo.Column("state_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("city_id", new TableInfo.Column("city_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("area_id", new TableInfo.Column("area_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // ranking is REAL with the text default "0". search_sugg passes this value through
        // unchanged as the suggestion rank for spots.
        _columnsSpots.put("ranking", new TableInfo.Column("ranking", "REAL", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSpots.put("photo_local_uri", new TableInfo.Column("photo_local_uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpots = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpots = new HashSet<TableInfo.Index>(1);
        _indicesSpots.add(new TableInfo.Index("index_spots_spot_id", true, Arrays.asList("spot_id")));
        final TableInfo _infoSpots = new TableInfo("spots", _columnsSpots, _foreignKeysSpots, _indicesSpots);
        final TableInfo _existingSpots = TableInfo.read(_db, "spots");
        if (! _infoSpots.equals(_existingSpots)) {
          return new RoomOpenHelper.ValidationResult(false, "spots(com.valrotor.bbmap.db.entity.SpotsEntity).\n"
                  + " Expected:\n" + _infoSpots + "\n"
                  + " Found:\n" + _existingSpots);
        }
        final HashMap<String, TableInfo.Column> _columnsSpotMeta = new HashMap<String, TableInfo.Column>(6);
        _columnsSpotMeta.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotMeta.put("spot_id", new TableInfo.Column("spot_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotMeta.put("meta_key", new TableInfo.Column("meta_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotMeta.put("meta_value", new TableInfo.Column("meta_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // synced is the only column here whose default is "1", not "0". Inserts that omit it count
        // as already synced.
        _columnsSpotMeta.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsSpotMeta.put("sync_state_updated_time", new TableInfo.Column("sync_state_updated_time", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpotMeta = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpotMeta = new HashSet<TableInfo.Index>(1);
        // Column order in the list matters: (spot_id, meta_key) must match the order in the CREATE
        // INDEX statement for the comparison to pass.
        _indicesSpotMeta.add(new TableInfo.Index("index_spot_meta_spot_id_meta_key", true, Arrays.asList("spot_id","meta_key")));
        final TableInfo _infoSpotMeta = new TableInfo("spot_meta", _columnsSpotMeta, _foreignKeysSpotMeta, _indicesSpotMeta);
        final TableInfo _existingSpotMeta = TableInfo.read(_db, "spot_meta");
        if (! _infoSpotMeta.equals(_existingSpotMeta)) {
          return new RoomOpenHelper.ValidationResult(false, "spot_meta(com.valrotor.bbmap.db.entity.SpotMetaEntity).\n"
                  + " Expected:\n" + _infoSpotMeta + "\n"
                  + " Found:\n" + _existingSpotMeta);
        }
        final HashMap<String, TableInfo.Column> _columnsCountries = new HashMap<String, TableInfo.Column>(9);
        _columnsCountries.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is kept as the SQL literal "''" (two quotes). That is how SQLite reports
        // DEFAULT '', and it is not the same as an empty default.
        _columnsCountries.put("country_code", new TableInfo.Column("country_code", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCountries.put("country_id", new TableInfo.Column("country_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountries.put("expanded", new TableInfo.Column("expanded", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsCountries.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountries.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountries.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountries.put("zoom", new TableInfo.Column("zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCountries.put("shown", new TableInfo.Column("shown", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCountries = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCountries = new HashSet<TableInfo.Index>(1);
        // The composite unique index is checked here just as in createAllTables, so changing
        // either of its columns means editing both places.
        _indicesCountries.add(new TableInfo.Index("index_countries_country_id_country_code", true, Arrays.asList("country_id","country_code")));
        final TableInfo _infoCountries = new TableInfo("countries", _columnsCountries, _foreignKeysCountries, _indicesCountries);
        final TableInfo _existingCountries = TableInfo.read(_db, "countries");
        if (! _infoCountries.equals(_existingCountries)) {
          return new RoomOpenHelper.ValidationResult(false, "countries(com.valrotor.bbmap.db.entity.CountriesEntity).\n"
                  + " Expected:\n" + _infoCountries + "\n"
                  + " Found:\n" + _existingCountries);
        }
        final HashMap<String, TableInfo.Column> _columnsConcepts = new HashMap<String, TableInfo.Column>(8);
        _columnsConcepts.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConcepts.put("concept_id", new TableInfo.Column("concept_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConcepts.put("country_id", new TableInfo.Column("country_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConcepts.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConcepts.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConcepts.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConcepts.put("zoom", new TableInfo.Column("zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConcepts.put("shown", new TableInfo.Column("shown", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConcepts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConcepts = new HashSet<TableInfo.Index>(1);
        // Concept rows are unique only by concept_id. country_id is a plain NOT NULL text column
        // with no index of its own.
        _indicesConcepts.add(new TableInfo.Index("index_concepts_concept_id", true, Arrays.asList("concept_id")));
        final TableInfo _infoConcepts = new TableInfo("concepts", _columnsConcepts, _foreignKeysConcepts, _indicesConcepts);
        final TableInfo _existingConcepts = TableInfo.read(_db, "concepts");
        if (! _infoConcepts.equals(_existingConcepts)) {
          return new RoomOpenHelper.ValidationResult(false, "concepts(com.valrotor.bbmap.db.entity.ConceptsEntity).\n"
                  + " Expected:\n" + _infoConcepts + "\n"
                  + " Found:\n" + _existingConcepts);
        }
        final HashMap<String, TableInfo.Column> _columnsStates = new HashMap<String, TableInfo.Column>(10);
        _columnsStates.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStates.put("state_id", new TableInfo.Column("state_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStates.put("concept_id", new TableInfo.Column("concept_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStates.put("country_id", new TableInfo.Column("country_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStates.put("abbreviation", new TableInfo.Column("abbreviation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStates.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStates.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStates.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStates.put("zoom", new TableInfo.Column("zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStates.put("shown", new TableInfo.Column("shown", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStates = new HashSet<TableInfo.Index>(1);
        // Only state_id is indexed. abbreviation is the sole nullable text column in this table.
        _indicesStates.add(new TableInfo.Index("index_states_state_id", true, Arrays.asList("state_id")));
        final TableInfo _infoStates = new TableInfo("states", _columnsStates, _foreignKeysStates, _indicesStates);
        final TableInfo _existingStates = TableInfo.read(_db, "states");
        if (! _infoStates.equals(_existingStates)) {
          return new RoomOpenHelper.ValidationResult(false, "states(com.valrotor.bbmap.db.entity.StatesEntity).\n"
                  + " Expected:\n" + _infoStates + "\n"
                  + " Found:\n" + _existingStates);
        }
        final HashMap<String, TableInfo.Column> _columnsCities = new HashMap<String, TableInfo.Column>(10);
        _columnsCities.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("city_id", new TableInfo.Column("city_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("state_id", new TableInfo.Column("state_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("concept_id", new TableInfo.Column("concept_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("country_id", new TableInfo.Column("country_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("zoom", new TableInfo.Column("zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCities.put("shown", new TableInfo.Column("shown", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCities = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCities = new HashSet<TableInfo.Index>(1);
        // Only city_id is indexed, even though the views join cities on both city_id and
        // country_id.
        _indicesCities.add(new TableInfo.Index("index_cities_city_id", true, Arrays.asList("city_id")));
        final TableInfo _infoCities = new TableInfo("cities", _columnsCities, _foreignKeysCities, _indicesCities);
        final TableInfo _existingCities = TableInfo.read(_db, "cities");
        if (! _infoCities.equals(_existingCities)) {
          return new RoomOpenHelper.ValidationResult(false, "cities(com.valrotor.bbmap.db.entity.CitiesEntity).\n"
                  + " Expected:\n" + _infoCities + "\n"
                  + " Found:\n" + _existingCities);
        }
        final HashMap<String, TableInfo.Column> _columnsAreas = new HashMap<String, TableInfo.Column>(8);
        _columnsAreas.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAreas.put("area_id", new TableInfo.Column("area_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAreas.put("city_id", new TableInfo.Column("city_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAreas.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAreas.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAreas.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAreas.put("zoom", new TableInfo.Column("zoom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAreas.put("shown", new TableInfo.Column("shown", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAreas = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAreas = new HashSet<TableInfo.Index>(1);
        // Areas end the list of tables, so reaching the view checks means all eight tables
        // matched.
        _indicesAreas.add(new TableInfo.Index("index_areas_area_id", true, Arrays.asList("area_id")));
        final TableInfo _infoAreas = new TableInfo("areas", _columnsAreas, _foreignKeysAreas, _indicesAreas);
        final TableInfo _existingAreas = TableInfo.read(_db, "areas");
        if (! _infoAreas.equals(_existingAreas)) {
          return new RoomOpenHelper.ValidationResult(false, "areas(com.valrotor.bbmap.db.entity.AreasEntity).\n"
                  + " Expected:\n" + _infoAreas + "\n"
                  + " Found:\n" + _existingAreas);
        }
        // Views are compared by their full SQL text, not by their columns. This string must be
        // character-for-character the same as the CREATE VIEW in createAllTables, or every open
        // fails validation.
        final ViewInfo _viewSpotsWithMeta = new ViewInfo("spots_with_meta", "CREATE VIEW `spots_with_meta` AS SELECT s.*,CASE WHEN m.meta_value = 1 THEN 1 ELSE 0 END AS save,m2.meta_value as note FROM spots s LEFT JOIN spot_meta m ON s.spot_id = m.spot_id AND m.meta_key = \"spot_saved\" AND m.meta_value = 1 LEFT JOIN spot_meta m2 ON s.spot_id = m2.spot_id AND m2.meta_key = \"spot_note\" AND m2.meta_value IS NOT NULL");
        // ViewInfo.read fetches the stored SQL of the view from the file. A missing view reads
        // back with no SQL and fails the comparison.
        final ViewInfo _existingSpotsWithMeta = ViewInfo.read(_db, "spots_with_meta");
        if (! _viewSpotsWithMeta.equals(_existingSpotsWithMeta)) {
          return new RoomOpenHelper.ValidationResult(false, "spots_with_meta(com.valrotor.bbmap.db.view.SpotWithMeta).\n"
                  + " Expected:\n" + _viewSpotsWithMeta + "\n"
                  + " Found:\n" + _existingSpotsWithMeta);
        }
        // As with spots_with_meta, any change to the view's query must be made identically here
        // and in createAllTables.
        final ViewInfo _viewCountriesWithSaves = new ViewInfo("countries_with_saves", "CREATE VIEW `countries_with_saves` AS SELECT c._id, c.country_id, c.title, c.lat, c.lng, c.zoom, count(s.spot_id) as count, expanded, 1 as p FROM spots s INNER JOIN countries c ON c.country_id=s.country_id INNER JOIN spot_meta m ON s.spot_id = m.spot_id AND m.meta_key = \"spot_saved\" AND m.meta_value = 1 GROUP BY s.country_id UNION SELECT -1, '', '', 0, 0, 4, count(s.spot_id) as count, 0, 2 as p FROM spots s INNER JOIN spot_meta m ON s.spot_id = m.spot_id AND m.meta_key = \"spot_saved\" AND m.meta_value = 1 WHERE country_id IS NULL GROUP BY country_id ORDER BY p,title");
        final ViewInfo _existingCountriesWithSaves = ViewInfo.read(_db, "countries_with_saves");
        if (! _viewCountriesWithSaves.equals(_existingCountriesWithSaves)) {
          return new RoomOpenHelper.ValidationResult(false, "countries_with_saves(com.valrotor.bbmap.db.view.CountriesWithSavesView).\n"
                  + " Expected:\n" + _viewCountriesWithSaves + "\n"
                  + " Found:\n" + _existingCountriesWithSaves);
        }
        // The longest view text. Even a change in spacing makes it differ from the stored SQL, so
        // it should be copied, never retyped.
        final ViewInfo _viewSearchSugg = new ViewInfo("search_sugg", "CREATE VIEW `search_sugg` AS SELECT title, '' AS subtitle,'country' AS gtype, country_id AS gid,'' AS tag, 5000 AS ranking FROM countries UNION SELECT cc.title,c.title AS subtitle,'concept' AS gtype,cc.concept_id AS gid,'' AS tag, 4000 AS ranking FROM concepts cc LEFT JOIN countries c ON c.country_id=cc.country_id UNION SELECT s.title, c.title AS subtitle,'state' AS gtype, s.state_id AS gid,'' AS tag, 3000 AS ranking FROM states s LEFT JOIN countries c ON c.country_id=s.country_id UNION SELECT s.title, c.title AS subtitle, 'city' AS gtype, s.city_id AS gid,'' AS tag, 2000 AS ranking FROM cities s LEFT JOIN countries c ON c.country_id=s.country_id UNION SELECT a.title, c.title AS subtitle, 'area' AS gtype, a.area_id AS gid, '' AS tag, 1000 AS ranking FROM areas a LEFT JOIN cities c ON c.city_id=a.city_id UNION SELECT spot_title AS title, c.title AS subtitle, '' AS gtype, '' AS gid, spot_id AS tag, ranking AS ranking FROM spots s LEFT JOIN cities c ON c.city_id=s.city_id");
        final ViewInfo _existingSearchSugg = ViewInfo.read(_db, "search_sugg");
        if (! _viewSearchSugg.equals(_existingSearchSugg)) {
          return new RoomOpenHelper.ValidationResult(false, "search_sugg(com.valrotor.bbmap.db.view.SearchSugg).\n"
                  + " Expected:\n" + _viewSearchSugg + "\n"
                  + " Found:\n" + _existingSearchSugg);
        }
        // Reached only when every table and view matched, and the null message signals success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Left empty: no FTS triggers need restoring after migration, since no FTS tables exist.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "7233e6d806ded508483a2342fbf3a502", "79149bc2d151b2d33dae463d66e21a4f");
    // The helper opens the file named in the Room configuration and routes every lifecycle event
    // through the RoomOpenHelper callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration chooses the SQLite implementation. This class only
    // supplies the name and the callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because no table here has an FTS shadow table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Maps each view to the tables it reads. Example: a write to spot_meta marks spots_with_meta
    // and countries_with_saves as changed, while search_sugg is untouched because it does not read
    // spot_meta.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(3);
    HashSet<String> _tables = new HashSet<String>(2);
    _tables.add("spots");
    _tables.add("spot_meta");
    _viewTables.put("spots_with_meta", _tables);
    HashSet<String> _tables_1 = new HashSet<String>(3);
    _tables_1.add("spots");
    _tables_1.add("countries");
    _tables_1.add("spot_meta");
    _viewTables.put("countries_with_saves", _tables_1);
    // search_sugg reads six tables, every one except offline_maps and spot_meta.
    HashSet<String> _tables_2 = new HashSet<String>(6);
    _tables_2.add("countries");
    _tables_2.add("concepts");
    _tables_2.add("states");
    _tables_2.add("cities");
    _tables_2.add("areas");
    _tables_2.add("spots");
    _viewTables.put("search_sugg", _tables_2);
    // These eight names are the tracked tables. A new table would need to be added here, and to
    // the view map if a view reads it, or its observers would never fire.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "offline_maps","spots","spot_meta","countries","concepts","states","cities","areas");
  }

  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread, because the deletes and the VACUUM can block for
    // a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Opens the transaction through the database wrapper so Room's own transaction handling
      // stays consistent with this work.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `offline_maps`");
      _db.execSQL("DELETE FROM `spots`");
      _db.execSQL("DELETE FROM `spot_meta`");
      _db.execSQL("DELETE FROM `countries`");
      _db.execSQL("DELETE FROM `concepts`");
      _db.execSQL("DELETE FROM `states`");
      _db.execSQL("DELETE FROM `cities`");
      _db.execSQL("DELETE FROM `areas`");
      // Marks the work committed. If any DELETE throws, this line is skipped and endTransaction
      // rolls back.
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally, so the transaction is always closed, whether it commits or rolls back.
      super.endTransaction();
      // The full WAL checkpoint writes pending changes back into the main file before VACUUM, so
      // the space freed by the deletes can be reclaimed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. When the caller already holds an outer
      // transaction, the compaction is skipped and the rows are still deleted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public OfflineMapsDao offlineMapsDao() {
    if (_offlineMapsDao != null) {
      return _offlineMapsDao;
    } else {
      // Every accessor locks the same monitor, this database. Building one DAO briefly blocks
      // first-time calls to the others.
      synchronized(this) {
        if(_offlineMapsDao == null) {
          _offlineMapsDao = new OfflineMapsDao_Impl(this);
        }
        // The field is returned from inside the lock, so the caller gets the instance that was
        // stored, even if another thread stored it first.
        return _offlineMapsDao;
      }
    }
  }

  @Override
  public SpotsDao spotsDao() {
    if (_spotsDao != null) {
      return _spotsDao;
    } else {
      synchronized(this) {
        if(_spotsDao == null) {
          _spotsDao = new SpotsDao_Impl(this);
        }
        return _spotsDao;
      }
    }
  }

  @Override
  public SpotMetaDao spotMetaDao() {
    if (_spotMetaDao != null) {
      return _spotMetaDao;
    } else {
      synchronized(this) {
        if(_spotMetaDao == null) {
          _spotMetaDao = new SpotMetaDao_Impl(this);
        }
        return _spotMetaDao;
      }
    }
  }

  @Override
  public CountriesDao countriesDao() {
    if (_countriesDao != null) {
      return _countriesDao;
    } else {
      synchronized(this) {
        if(_countriesDao == null) {
          _countriesDao = new CountriesDao_Impl(this);
        }
        return _countriesDao;
      }
    }
  }

  @Override
  public ConceptsDao conceptsDao() {
    if (_conceptsDao != null) {
      return _conceptsDao;
    } else {
      synchronized(this) {
        if(_conceptsDao == null) {
          _conceptsDao = new ConceptsDao_Impl(this);
        }
        return _conceptsDao;
      }
    }
  }

  @Override
  public StatesDao statesDao() {
    if (_statesDao != null) {
      return _statesDao;
    } else {
      synchronized(this) {
        if(_statesDao == null) {
          _statesDao = new StatesDao_Impl(this);
        }
        return _statesDao;
      }
    }
  }

  @Override
  public CitiesDao citiesDao() {
    if (_citiesDao != null) {
      return _citiesDao;
    } else {
      synchronized(this) {
        if(_citiesDao == null) {
          _citiesDao = new CitiesDao_Impl(this);
        }
        return _citiesDao;
      }
    }
  }

  @Override
  public AreasDao areasDao() {
    if (_areasDao != null) {
      return _areasDao;
    } else {
      synchronized(this) {
        if(_areasDao == null) {
          _areasDao = new AreasDao_Impl(this);
        }
        return _areasDao;
      }
    }
  }

  @Override
  public CountriesWithSavesDao countriesWithSavesDao() {
    if (_countriesWithSavesDao != null) {
      return _countriesWithSavesDao;
    } else {
      synchronized(this) {
        if(_countriesWithSavesDao == null) {
          _countriesWithSavesDao = new CountriesWithSavesDao_Impl(this);
        }
        return _countriesWithSavesDao;
      }
    }
  }

  @Override
  public SearchSuggDao searchSuggDao() {
    if (_searchSuggDao != null) {
      return _searchSuggDao;
    } else {
      synchronized(this) {
        if(_searchSuggDao == null) {
          _searchSuggDao = new SearchSuggDao_Impl(this);
        }
        return _searchSuggDao;
      }
    }
  }
}
