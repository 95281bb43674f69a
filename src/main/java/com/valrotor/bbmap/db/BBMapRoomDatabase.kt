/*
 * Defines the app's Room database over eight tables and three views, and hands out one shared
 * instance through getDatabase. The first call builds the instance under a lock and registers the
 * only upgrade path, from schema 12 to 13. Later calls return the cached instance without locking.
 * That upgrade rebuilds each table with its version 13 layout, copies the rows across, recreates
 * the three views and the unique indexes, and finally resets a saved-spots timestamp through
 * ContextUtils. Callers reach the data through the DAO accessors on the returned instance.
 */
package com.valrotor.bbmap.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.valrotor.bbmap.db.dao.AreasDao
import com.valrotor.bbmap.db.dao.CitiesDao
import com.valrotor.bbmap.db.dao.ConceptsDao
import com.valrotor.bbmap.db.dao.CountriesDao
import com.valrotor.bbmap.db.dao.CountriesWithSavesDao
import com.valrotor.bbmap.db.dao.OfflineMapsDao
import com.valrotor.bbmap.db.dao.SearchSuggDao
import com.valrotor.bbmap.db.dao.SpotMetaDao
import com.valrotor.bbmap.db.dao.SpotsDao
import com.valrotor.bbmap.db.dao.StatesDao
import com.valrotor.bbmap.db.entity.AreasEntity
import com.valrotor.bbmap.db.entity.CitiesEntity
import com.valrotor.bbmap.db.entity.ConceptsEntity
import com.valrotor.bbmap.db.entity.CountriesEntity
import com.valrotor.bbmap.db.entity.OfflineMapEntity
import com.valrotor.bbmap.db.entity.SpotMetaEntity
import com.valrotor.bbmap.db.entity.SpotsEntity
import com.valrotor.bbmap.db.entity.StatesEntity
import com.valrotor.bbmap.db.view.CountriesWithSavesView
import com.valrotor.bbmap.db.view.SearchSugg
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.fenrovo.util.ContextUtils

/**
 * The version must equal the target of the last registered migration, so a file at 12 is upgraded
 * by MIGRATION12_13. Room checks the migrated schema against these entity and view classes, so the
 * tables, views and index names created in migrate have to match them.
 */
@Database(
    entities = arrayOf(SpotsEntity::class,
        ConceptsEntity::class,
        CountriesEntity::class,
        SpotMetaEntity::class,
        StatesEntity::class,
        CitiesEntity::class,
        AreasEntity::class,
        OfflineMapEntity::class),
    views = arrayOf(SpotWithMeta::class,
        CountriesWithSavesView::class,
        SearchSugg::class),
    version = 13,
    exportSchema = true
)
abstract class BBMapRoomDatabase : RoomDatabase() {

    /**
     * Room's generated subclass implements each accessor, and each returns a DAO that runs against
     * this database instance.
     */
    abstract fun spotsDao(): SpotsDao
    abstract fun spotMetaDao(): SpotMetaDao
    abstract fun conceptsDao(): ConceptsDao
    abstract fun countriesDao(): CountriesDao
    abstract fun countriesWithSavesDao(): CountriesWithSavesDao
    abstract fun statesDao(): StatesDao
    abstract fun citiesDao(): CitiesDao
    abstract fun areasDao(): AreasDao
    abstract fun searchSuggDao(): SearchSuggDao
    abstract fun offlineMapsDao(): OfflineMapsDao

    companion object {
        /**
         * Volatile makes the instance written under the lock visible to threads that take the
         * lock-free read at the top of getDatabase.
         */
        @Volatile
        private var INSTANCE: BBMapRoomDatabase? = null

        /**
         * Creation is double-checked and lazy. The context passed in is used only for its
         * application context, so passing an activity does not keep that activity alive inside the
         * singleton.
         */
        fun getDatabase(context: Context): BBMapRoomDatabase {
            // Once an instance exists, this fast path returns it without taking the lock.
            INSTANCE?.let { return it }
            // The migration object is built under the lock and captures the application context
            // for the call at the end of migrate.
            synchronized(this) {
                // This second check is needed because another thread may have built the instance
                // while this one waited for the lock. Building twice would open two Room instances
                // on the same file.
                INSTANCE?.let { return it }
                val appContext = context.applicationContext
                // add custom migration
                val MIGRATION12_13 = object : Migration(12, 13) {
                    // Tables are rebuilt first, then views, then indexes. The views read the
                    // renamed tables, and the indexes must sit on the final tables, not on the
                    // _temp copies that get renamed away.
                    override fun migrate(database: SupportSQLiteDatabase) {
                        // SQLite's ALTER TABLE cannot change column constraints, so each table is
                        // rebuilt in four steps: create a _temp table with the new layout, copy
                        // the rows, drop the old table, and rename the copy. UNIQUE (code) ON
                        // CONFLICT REPLACE makes a later row with an existing code replace the
                        // earlier one instead of failing.
                        database.execSQL("CREATE TABLE IF NOT EXISTS offline_maps_temp (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, code TEXT NOT NULL, gid TEXT NOT NULL, gtype TEXT NOT NULL, lat_max REAL NOT NULL, lat_min REAL NOT NULL, lng_max REAL NOT NULL, lng_min REAL NOT NULL, lat REAL NOT NULL, lng REAL NOT NULL, zoom REAL NOT NULL, title TEXT NOT NULL, subtitle TEXT, level INTEGER NOT NULL, parent_code TEXT NOT NULL, skm_size INTEGER NOT NULL DEFAULT 0, skm_version TEXT, skm_dl_version TEXT, skm_dl_path TEXT, skm_dl_size INTEGER NOT NULL DEFAULT 0, skm_state INTEGER NOT NULL DEFAULT 0, spots_size INTEGER NOT NULL DEFAULT 0, spots_version TEXT, spots_dl_version TEXT, spots_dl_path TEXT, spots_dl_size INTEGER NOT NULL DEFAULT 0, spots_state INTEGER NOT NULL DEFAULT 0, thumb_size INTEGER NOT NULL DEFAULT 0, thumb_version TEXT, thumb_dl_version TEXT, thumb_dl_path TEXT, thumb_dl_size INTEGER NOT NULL DEFAULT 0, thumb_state INTEGER NOT NULL DEFAULT 0, state INTEGER NOT NULL DEFAULT 0, UNIQUE (code) ON CONFLICT REPLACE)")
                        // SELECT * copies by position, so this works only if the old offline_maps
                        // has the same 34 columns in the same order. A different column count
                        // makes the statement fail.
                        database.execSQL("INSERT INTO offline_maps_temp SELECT * FROM offline_maps ")
                        database.execSQL("DROP TABLE IF EXISTS offline_maps")
                        database.execSQL("ALTER TABLE offline_maps_temp RENAME TO offline_maps")

                        // Unlike the other tables, spots is filled from a named column list. This
                        // lets old columns map onto new ones with different names.
                        database.execSQL("CREATE TABLE IF NOT EXISTS spots_temp (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                                "spot_id TEXT NOT NULL, spot_title TEXT NOT NULL, spot_subtitle TEXT, spot_top_label TEXT, spot_desc TEXT," +
                                "google_place_id TEXT, website TEXT, address TEXT," +
                                "phone TEXT, spot_type INTEGER NOT NULL DEFAULT 0, spot_star INTEGER NOT NULL DEFAULT 0, spot_photo_l_remote_url TEXT," +
                                "spot_photo_s_remote_url TEXT, spot_lat REAL NOT NULL, spot_lng REAL NOT NULL, hotelinfo TEXT, country_id TEXT," +
                                "concept_id TEXT, state_id TEXT, city_id TEXT, area_id TEXT," +
                                "ranking REAL NOT NULL DEFAULT 0, photo_local_uri TEXT," +
                                "UNIQUE (spot_id) ON CONFLICT REPLACE)")
                        // _id is left out of the copy, so AUTOINCREMENT assigns fresh ids and the
                        // old _id values are lost. spot_desc and hotelinfo become null for every
                        // row, and the old thumb_local_uri value moves into photo_local_uri. If
                        // two old rows share a spot_id, ON CONFLICT REPLACE keeps only the one
                        // inserted last.
                        database.execSQL("INSERT INTO spots_temp (spot_id, spot_title, spot_subtitle, spot_top_label, spot_desc,google_place_id, website, address, phone, spot_type, spot_star, spot_photo_l_remote_url," +
                                "spot_photo_s_remote_url, spot_lat, spot_lng, hotelinfo, country_id, concept_id, state_id," +
                                "city_id, area_id, ranking, photo_local_uri) SELECT spot_id, spot_title, spot_subtitle, spot_top_label, null, google_place_id, website, address, phone, spot_type, spot_star, spot_photo_l_remote_url, spot_photo_s_remote_url, spot_lat, spot_lng, null, country_id, concept_id, state_id," +
                                "city_id, area_id, ranking, thumb_local_uri FROM spots ")
                        database.execSQL("DROP TABLE IF EXISTS spots")
                        database.execSQL("ALTER TABLE spots_temp RENAME TO spots")

                        // IF NOT EXISTS leaves an existing spot_meta and its rows untouched. New
                        // rows default to synced = 1 and a zero update time. The unique index on
                        // (spot_id, meta_key) added below allows at most one row per key, so each
                        // join in spots_with_meta matches a spot at most once.
                        database.execSQL("CREATE TABLE IF NOT EXISTS spot_meta (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                                "spot_id TEXT NOT NULL, meta_key TEXT NOT NULL, meta_value TEXT, synced INTEGER NOT NULL DEFAULT 1, sync_state_updated_time INTEGER NOT NULL DEFAULT 0)")
                        // spot_meta is not copied; this only makes sure the table exists.

                        database.execSQL("CREATE TABLE IF NOT EXISTS countries_temp (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, country_code TEXT NOT NULL DEFAULT '', country_id TEXT NOT NULL, " +
                                "shown INTEGER NOT NULL DEFAULT 0, title TEXT NOT NULL, lat REAL NOT NULL, lng REAL NOT NULL, zoom REAL NOT NULL, expanded INTEGER NOT NULL DEFAULT 1, " +
                                "UNIQUE (country_id,country_code) ON CONFLICT REPLACE)")
                        // This is a positional copy like offline_maps, so the old countries table
                        // must have these 9 columns in this order. Uniqueness is on the pair
                        // (country_id, country_code), so one country_id may appear under several
                        // codes.
                        database.execSQL("INSERT INTO countries_temp SELECT * FROM countries ")
                        database.execSQL("DROP TABLE IF EXISTS countries")
                        database.execSQL("ALTER TABLE countries_temp RENAME TO countries")

                        database.execSQL("CREATE TABLE IF NOT EXISTS concepts_temp (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, concept_id TEXT NOT NULL, country_id TEXT NOT NULL DEFAULT '', " +
                                "shown INTEGER NOT NULL DEFAULT 0, title TEXT NOT NULL, lat REAL NOT NULL, lng REAL NOT NULL, zoom REAL NOT NULL, " +
                                "UNIQUE (concept_id) ON CONFLICT REPLACE)")
                        // This is also a positional copy and needs the old concepts table to have
                        // exactly these 8 columns in order. The same rule holds below for states
                        // (10), cities (10) and areas (8).
                        database.execSQL("INSERT INTO concepts_temp SELECT * FROM concepts ")
                        database.execSQL("DROP TABLE IF EXISTS concepts")
                        database.execSQL("ALTER TABLE concepts_temp RENAME TO concepts")

                        database.execSQL("CREATE TABLE IF NOT EXISTS states_temp (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, state_id TEXT NOT NULL, concept_id TEXT NOT NULL DEFAULT '', " +
                                "country_id TEXT NOT NULL DEFAULT '', shown INTEGER NOT NULL DEFAULT 0, title TEXT NOT NULL, abbreviation TEXT, lat REAL NOT NULL, lng REAL NOT NULL, zoom REAL NOT NULL, " +
                                "UNIQUE (state_id) ON CONFLICT REPLACE)")
                        database.execSQL("INSERT INTO states_temp SELECT * FROM states ")
                        database.execSQL("DROP TABLE IF EXISTS states")
                        database.execSQL("ALTER TABLE states_temp RENAME TO states")

                        database.execSQL("CREATE TABLE IF NOT EXISTS cities_temp (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, city_id TEXT NOT NULL, state_id TEXT NOT NULL DEFAULT '', concept_id TEXT NOT NULL DEFAULT '', " +
                                "country_id TEXT NOT NULL DEFAULT '', shown INTEGER NOT NULL DEFAULT 0, title TEXT NOT NULL, lat REAL NOT NULL, lng REAL NOT NULL, zoom REAL NOT NULL, " +
                                "UNIQUE (city_id) ON CONFLICT REPLACE)")
                        database.execSQL("INSERT INTO cities_temp SELECT * FROM cities ")
                        database.execSQL("DROP TABLE IF EXISTS cities")
                        database.execSQL("ALTER TABLE cities_temp RENAME TO cities")

                        database.execSQL("CREATE TABLE IF NOT EXISTS areas_temp (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, area_id TEXT NOT NULL, city_id TEXT NOT NULL DEFAULT '', " +
                                "shown INTEGER NOT NULL DEFAULT 0, title TEXT NOT NULL, lat REAL NOT NULL, lng REAL NOT NULL, zoom REAL NOT NULL, " +
                                "UNIQUE (area_id) ON CONFLICT REPLACE)")
                        database.execSQL("INSERT INTO areas_temp SELECT * FROM areas ")
                        database.execSQL("DROP TABLE IF EXISTS areas")
                        database.execSQL("ALTER TABLE areas_temp RENAME TO areas")

                        // Each view is dropped before its CREATE VIEW IF NOT EXISTS so that the
                        // version 13 definition replaces any older one. countries_with_saves
                        // counts saved spots (spot_saved meta value 1) per country with p = 1. It
                        // adds one row with _id -1, an empty title and zoom 4 for saved spots with
                        // no country, with p = 2, so ORDER BY p,title lists it last; that row
                        // appears only when such a spot exists. search_sugg gives each level a
                        // fixed ranking, from countries at 5000 down to areas at 1000, while spots
                        // keep their own ranking and carry spot_id in tag.
                        database.execSQL("DROP VIEW IF EXISTS countries_with_saves")
                        // Define a View
                        database.execSQL("CREATE VIEW IF NOT EXISTS `countries_with_saves` AS " +
                                "SELECT c._id, c.country_id, c.title, c.lat, c.lng, c.zoom, count(s.spot_id) as count, expanded, 1 as p FROM spots s INNER JOIN countries c ON c.country_id=s.country_id INNER JOIN spot_meta m ON s.spot_id = m.spot_id AND m.meta_key = \"spot_saved\" AND m.meta_value = 1 GROUP BY s.country_id " +
                                "UNION SELECT -1, '', '', 0, 0, 4, count(s.spot_id) as count, 0, 2 as p" +
                                " FROM spots s INNER JOIN spot_meta m ON s.spot_id = m.spot_id AND m.meta_key = \"spot_saved\" AND m.meta_value = 1 WHERE country_id IS NULL GROUP BY country_id ORDER BY p,title")
                        // DROP my_spots.
                        database.execSQL("DROP VIEW IF EXISTS my_spots")
                        // Define a View
                        database.execSQL("CREATE VIEW IF NOT EXISTS `spots_with_meta` AS " +
                                "SELECT s.*,CASE WHEN m.meta_value = 1 THEN 1 ELSE 0 END AS save,m2.meta_value as note FROM spots s LEFT JOIN spot_meta m ON s.spot_id = m.spot_id AND m.meta_key = \"spot_saved\" AND m.meta_value = 1 LEFT JOIN spot_meta m2 ON s.spot_id = m2.spot_id AND m2.meta_key = \"spot_note\" AND m2.meta_value IS NOT NULL")
                        // DROP search_sugg.
                        database.execSQL("DROP VIEW IF EXISTS search_sugg")
                        // Define a View
                        database.execSQL("CREATE VIEW IF NOT EXISTS `search_sugg` AS " +
                                "SELECT title, '' AS subtitle,'country' AS gtype, country_id AS gid,'' AS tag, 5000 AS ranking FROM countries " +
                                "UNION SELECT cc.title,c.title AS subtitle,'concept' AS gtype,cc.concept_id AS gid,'' AS tag, 4000 AS ranking FROM concepts cc LEFT JOIN countries c ON c.country_id=cc.country_id " +
                                "UNION SELECT s.title, c.title AS subtitle,'state' AS gtype, s.state_id AS gid,'' AS tag, 3000 AS ranking FROM states s LEFT JOIN countries c ON c.country_id=s.country_id " +
                                "UNION SELECT s.title, c.title AS subtitle, 'city' AS gtype, s.city_id AS gid,'' AS tag, 2000 AS ranking FROM cities s LEFT JOIN countries c ON c.country_id=s.country_id " +
                                "UNION SELECT a.title, c.title AS subtitle, 'area' AS gtype, a.area_id AS gid, '' AS tag, 1000 AS ranking FROM areas a LEFT JOIN cities c ON c.city_id=a.city_id " +
                                "UNION SELECT spot_title AS title, c.title AS subtitle, '' AS gtype, '' AS gid, spot_id AS tag, ranking AS ranking FROM spots s LEFT JOIN cities c ON c.city_id=s.city_id")

                        // Add indices
                        // offline_maps
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_offline_maps_code ON offline_maps (code)")
                        // areas...
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_areas_area_id ON areas (area_id)")
                        // cities...
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_cities_city_id ON cities (city_id)")
                        // concepts...
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_concepts_concept_id ON concepts (concept_id)")
                        // countries...
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_countries_country_id_country_code ON countries (country_id, country_code)")
                        // spots...
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_spots_spot_id ON spots (spot_id)")
                        // spot_meta...
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_spot_meta_spot_id_meta_key ON spot_meta (spot_id, meta_key)")
                        // states...
                        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_states_state_id ON states (state_id)")

                        // This runs inside migrate, so it happens only on the 12 to 13 upgrade and
                        // not when a new file is created. It uses the application context of the
                        // getDatabase call that first opens the database.
                        ContextUtils.setLastUpdateTimeOfSavedSpots(appContext, 0L)
                    }
                }

                // A different file name here would open a separate file. Only the 12 to 13
                // migration is registered and no fallback is set, so Room upgrades files at
                // version 12 and refuses to open files at older versions.
                val instance =
                    Room.databaseBuilder(
                        context.applicationContext,
                        BBMapRoomDatabase::class.java,
                        "bzmap.db"
                    )
                        .addMigrations(MIGRATION12_13) // add migration here.
                        .build()
                // The instance is published only after build returns, so the lock-free read never
                // sees a partly built instance.
                INSTANCE = instance
                return instance
            }
        }
    }
}
