/*
 * Defines and migrates the SQLite schema for the map data: a place hierarchy (countries, concepts,
 * states, cities, areas), spots, per-spot notes, offline map records and three read-only views
 * over them. onCreate builds the current schema in one pass. onUpgrade starts at the case matching
 * the stored version and falls through to the last case, so an old database replays every later
 * step in order. Column additions go through helpers that print and ignore failures, so a column
 * that already exists does not stop the rest of the chain. Some steps also reset stored
 * last-update times through ContextUtils.
 */
package com.valrotor.bbmap.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenrovo.util.ContextUtils;

/**
 * SQLiteOpenHelper calls onCreate when the database file has no schema yet, and calls onUpgrade
 * when the stored version is lower than CUR_DATABASE_VERSION.
 */
public class BzMapDatabase extends SQLiteOpenHelper {
    private static final String TAG = BzMapDatabase.class.getSimpleName();

    private static final String DATABASE_NAME = "bzmap.db";

    private SQLiteDatabase db;
    private BzMapDatabase mOpenHelper;
    /**
     * Kept only so onUpgrade can pass a Context to ContextUtils when it resets stored update
     * times.
     */
    private Context mContext;

    /**
     * When raising this, add a case for the previous value at the end of the onUpgrade switch and
     * move the break there. Without it, databases at the old version match no case and are never
     * migrated.
     */
    private static final int CUR_DATABASE_VERSION = 12;

    public BzMapDatabase(Context context) {
        super(context, DATABASE_NAME, null, CUR_DATABASE_VERSION);
        mContext = context;
    }

    /**
     * These table names are shared by the CREATE strings, the view SQL and onUpgrade, so renaming
     * one here renames it everywhere it is used.
     */
    interface Tables {
        String COUNTRIES = "countries";
        String CONCEPTS = "concepts";
        String STATES = "states";
        String CITIES = "cities";
        String AREAS = "areas";
        String SPOTS = "spots";
        String NOTES = "notes";
        String OFFLINE_MAPS = "offline_maps";
    }

    /**
     * View names. onUpgrade drops and recreates views by these names when their SQL changes.
     */
    interface Views {
        String MY_SPOTS = "my_spots";
        String COUNTRIES_WITH_SAVES = "countries_with_saves";
        String SEARCH_SUGG = "search_sugg";
    }

    /**
     * One row per code. ON CONFLICT REPLACE means writing an existing code deletes the old row and
     * inserts a new one with a new _id. The skm, spots and thumb groups each carry the same size,
     * version, dl_version, dl_path, dl_size and state columns, and state is kept separately for
     * the whole row.
     */
    private static final String CREATE_TABLE_OFFLINE_MAPS = "CREATE TABLE IF NOT EXISTS "
            + Tables.OFFLINE_MAPS + " ("
            + "_id" + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + "code" + " TEXT, "
            + "gid" + " TEXT, "
            + "gtype" + " TEXT, "
            + "lat_max" + " DOUBLE, "
            + "lat_min" + " DOUBLE, "
            + "lng_max" + " DOUBLE, "
            + "lng_min" + " DOUBLE, "
            + "lat" + " DOUBLE, "
            + "lng" + " DOUBLE, "
            + "zoom" + " FLOAT, "
            + "title" + " TEXT, "
            + "subtitle" + " TEXT, "
            + "level" + " INTEGER, "
            + "parent_code" + " TEXT, "
            + "skm_size" + " INTEGER DEFAULT 0, "
            + "skm_version" + " TEXT, "
            + "skm_dl_version" + " TEXT, "
            + "skm_dl_path" + " TEXT, "
            + "skm_dl_size" + " INTEGER DEFAULT 0, "
            + "skm_state" + " INTEGER DEFAULT 0, "
            + "spots_size" + " INTEGER DEFAULT 0, "
            + "spots_version" + " TEXT, "
            + "spots_dl_version" + " TEXT, "
            + "spots_dl_path" + " TEXT, "
            + "spots_dl_size" + " INTEGER DEFAULT 0, "
            + "spots_state" + " INTEGER DEFAULT 0, "
            + "thumb_size" + " INTEGER DEFAULT 0, "
            + "thumb_version" + " TEXT, "
            + "thumb_dl_version" + " TEXT, "
            + "thumb_dl_path" + " TEXT, "
            + "thumb_dl_size" + " INTEGER DEFAULT 0, "
            + "thumb_state" + " INTEGER DEFAULT 0, "
            + "state" + " INTEGER DEFAULT 0, "
            + "UNIQUE (" + "code" + ") ON CONFLICT REPLACE)";

    /**
     * Uniqueness is on the pair (country_id, country_code), so the same country_id with a
     * different code gives a second row. The expanded default of 1 matches the value upgrade case
     * 10 writes into existing rows.
     */
    private static final String CREATE_TABLE_COUNTRIES = "CREATE TABLE IF NOT EXISTS "
            + Tables.COUNTRIES + " ("
            + "_id" + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + "country_code" + " TEXT DEFAULT '', "
            + "country_id" + " TEXT DEFAULT '', "
            + "is_display" + " INTEGER DEFAULT 0, "
            + "title" + " TEXT DEFAULT '', "
            + "lat" + " DOUBLE, "
            + "lng" + " DOUBLE, "
            + "zoom" + " FLOAT, "
            + "expanded" + " INTEGER DEFAULT 1, "
            + "UNIQUE (" + "country_id" + "," + "country_code" + ") ON CONFLICT REPLACE)";

    /**
     * Concepts sit under a country through country_id. A repeated concept_id replaces the earlier
     * row.
     */
    private static final String CREATE_TABLE_CONCEPTS = "CREATE TABLE IF NOT EXISTS "
            + Tables.CONCEPTS + " ("
            + "_id" + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + "concept_id" + " TEXT DEFAULT '', "
            + "country_id" + " TEXT DEFAULT '', "
            + "is_display" + " INTEGER DEFAULT 0, "
            + "title" + " TEXT DEFAULT '', "
            + "lat" + " DOUBLE, "
            + "lng" + " DOUBLE, "
            + "zoom" + " FLOAT, "
            + "UNIQUE (" + "concept_id" + ") ON CONFLICT REPLACE)";

    /**
     * Each state row stores the ids of its concept and country as well as its own, so queries can
     * filter by any ancestor without joins.
     */
    private static final String CREATE_TABLE_STATES = "CREATE TABLE IF NOT EXISTS "
            + Tables.STATES + " ("
            + "_id" + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + "state_id" + " TEXT DEFAULT '', "
            + "concept_id" + " TEXT DEFAULT '', "
            + "country_id" + " TEXT DEFAULT '', "
            + "is_display" + " INTEGER DEFAULT 0, "
            + "title" + " TEXT DEFAULT '', "
            + "abbreviation" + " TEXT DEFAULT '', "
            + "lat" + " DOUBLE, "
            + "lng" + " DOUBLE, "
            + "zoom" + " FLOAT, "
            + "UNIQUE (" + "state_id" + ") ON CONFLICT REPLACE)";

    /**
     * Cities carry the state, concept and country ids of their ancestors. That is why the search
     * view can join cities straight to countries.
     */
    private static final String CREATE_TABLE_CITIES = "CREATE TABLE IF NOT EXISTS "
            + Tables.CITIES + " ("
            + "_id" + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + "city_id" + " TEXT DEFAULT '', "
            + "state_id" + " TEXT DEFAULT '', "
            + "concept_id" + " TEXT DEFAULT '', "
            + "country_id" + " TEXT DEFAULT '', "
            + "is_display" + " INTEGER DEFAULT 0, "
            + "title" + " TEXT DEFAULT '', "
            + "lat" + " DOUBLE, "
            + "lng" + " DOUBLE, "
            + "zoom" + " FLOAT, "
            + "UNIQUE (" + "city_id" + ") ON CONFLICT REPLACE)";

    /**
     * Areas store only city_id as their parent, so the search view takes an area's subtitle from
     * its city, not its country.
     */
    private static final String CREATE_TABLE_AREAS = "CREATE TABLE IF NOT EXISTS "
            + Tables.AREAS + " ("
            + "_id" + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + "area_id" + " TEXT DEFAULT '', "
            + "city_id" + " TEXT DEFAULT '', "
            + "is_display" + " INTEGER DEFAULT 0, "
            + "title" + " TEXT DEFAULT '', "
            + "lat" + " DOUBLE, "
            + "lng" + " DOUBLE, "
            + "zoom" + " FLOAT, "
            + "UNIQUE (" + "area_id" + ") ON CONFLICT REPLACE)";

    /**
     * Inserting a spot without spot_id, spot_title, spot_lat or spot_lng fails the NOT NULL
     * checks. A repeated spot_id replaces the whole row, including spot_saved and thumb_local_uri.
     * New rows default to synced=1 and spot_saved=0.
     */
    private static final String CREATE_TABLE_SPOTS = "CREATE TABLE IF NOT EXISTS "
            + Tables.SPOTS + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "spot_id" + " TEXT NOT NULL,"
            + "spot_title" + " TEXT NOT NULL,"
            + "spot_subtitle" + " TEXT DEFAULT '',"
            + "spot_top_label" + " TEXT DEFAULT '',"
            + "google_place_id" + " TEXT DEFAULT '',"
            + "website" + " TEXT DEFAULT '',"
            + "website_short" + " TEXT DEFAULT '',"
            + "address" + " TEXT DEFAULT '',"
            + "phone" + " TEXT DEFAULT '',"
            + "spot_type" + " INTEGER DEFAULT 0,"
            + "spot_star" + " INTEGER DEFAULT 0,"
            + "spot_photo_l_remote_url" + " TEXT DEFAULT '',"
            + "spot_photo_s_remote_url" + " TEXT DEFAULT '',"
            + "spot_lat" + " REAL NOT NULL,"
            + "spot_lng" + " REAL NOT NULL,"
            + "country_id" + " TEXT DEFAULT '',"
            + "concept_id" + " TEXT DEFAULT '',"
            + "state_id" + " TEXT DEFAULT '',"
            + "city_id" + " TEXT DEFAULT '',"
            + "area_id" + " TEXT DEFAULT '',"
            + "spot_saved" + " INTEGER DEFAULT 0,"
            + "ranking" + " DOUBLE DEFAULT 0,"
            + "thumb_local_uri" + " TEXT DEFAULT '',"
            + "synced" + " INTEGER DEFAULT 1,"
            + "sync_state_updated_time" + " INTEGER DEFAULT 0,"
            + "UNIQUE (" + "spot_id" + ") ON CONFLICT REPLACE)";

    /**
     * Holds at most one note per spot_id, because a second write for the same spot replaces the
     * first.
     */
    private static final String CREATE_TABLE_NOTES = "CREATE TABLE IF NOT EXISTS "
            + Tables.NOTES + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "spot_id" + " TEXT NOT NULL,"
            + "spot_content" + " TEXT DEFAULT '',"
            + "synced" + " INTEGER DEFAULT 1,"
            + "sync_state_updated_time" + " INTEGER DEFAULT 0,"
            + "UNIQUE (" + "spot_id" + ") ON CONFLICT REPLACE)";

    /**
     * The LEFT JOIN keeps spots that have no note, and for those rows the note columns are null.
     */
    private static final String CREATE_VIEW_MY_SPOTS = "CREATE VIEW IF NOT EXISTS "
            + Views.MY_SPOTS
            + " AS SELECT s.*, n.* FROM "
            + Tables.SPOTS + " s LEFT JOIN " + Tables.NOTES + " n ON "
            + "s." + "spot_id" + "=n." + "spot_id";

    /**
     * The first branch returns one row per country that has at least one saved spot, tagged p=1.
     * The second branch yields at most one row (_id -1, empty strings, expanded 0, p=2) when saved
     * spots have a NULL country_id. Spots default country_id to '', not NULL, so only rows stored
     * with an explicit NULL reach it. Sorting by p then title puts named countries first,
     * alphabetically, and the -1 row last.
     */
    private static final String CREATE_VIEW_COUNTRIES_WITH_SAVES = "CREATE VIEW IF NOT EXISTS "
            + Views.COUNTRIES_WITH_SAVES
            + " AS SELECT c." + "_id" + ", c." + "country_id"
            + ", c." + "title" + "," + "expanded" + ", 1 as p FROM "
            + Tables.SPOTS + " s"
            + " INNER JOIN " + Tables.COUNTRIES + " c ON c." + "country_id" + "="
            + "s." + "country_id"
            + " WHERE " + "spot_saved" + "=1"
            + " GROUP BY s." + "country_id"
            + " UNION "
            + "SELECT -1, '', '', 0, 2 as p FROM "
            + Tables.SPOTS
            + " WHERE " + "spot_saved" + "=1 AND " + "country_id" + " IS NULL "
            + " GROUP BY " + "country_id"
            + " ORDER BY p," + "title";

    /**
     * Six SELECTs share the columns title, subtitle, gtype, gid, tag, ranking. Place levels get
     * fixed rankings from 5000 for countries down to 1000 for areas, and spots use their own
     * ranking column. Spot rows report gtype 'city' and gid as the spot's city_id, with spot_id in
     * tag. Because this is UNION rather than UNION ALL, fully identical rows collapse. The view
     * has no ORDER BY, so callers must sort on ranking themselves.
     */
    private static final String CREATE_VIEW_SEARCH_SUGG = "CREATE VIEW IF NOT EXISTS "
            + Views.SEARCH_SUGG
            + " AS SELECT "
            + "title"
            + ", '' AS " + "subtitle"
            + "," + "'" + "country" + "' AS " + "gtype"
            + "," + "country_id" + " AS " + "gid"
            + "," + "'' AS " + "tag"
            + "," + "5000 AS " + "ranking"
            + " FROM "
            + Tables.COUNTRIES
            + " UNION "
            + "SELECT " + "cc." + "title"
            + "," + "c." + "title" + " AS " + "subtitle"
            + "," + "'" + "concept" + "' AS " + "gtype"
            + "," + "cc." + "concept_id" + " AS " + "gid"
            + "," + "'' AS " + "tag"
            + "," + "4000 AS " + "ranking"
            + " FROM "
            + Tables.CONCEPTS
            + " cc"
            + " LEFT JOIN " + Tables.COUNTRIES + " c ON c." + "country_id" + "=" + "cc." + "country_id"
            + " UNION "
            + "SELECT " + "s." + "title"
            + "," + "c." + "title" + " AS " + "subtitle"
            + "," + "'" + "state" + "' AS " + "gtype"
            + "," + "s." + "state_id" + " AS " + "gid"
            + "," + "'' AS " + "tag"
            + "," + "3000 AS " + "ranking"
            + " FROM "
            + Tables.STATES
            + " s"
            + " LEFT JOIN " + Tables.COUNTRIES + " c ON c." + "country_id" + "=" + "s." + "country_id"
            + " UNION "
            + "SELECT " + "s." + "title"
            + "," + "c." + "title" + " AS " + "subtitle"
            + "," + "'" + "city" + "' AS " + "gtype"
            + "," + "s." + "city_id" + " AS " + "gid"
            + "," + "'' AS " + "tag"
            + "," + "2000 AS " + "ranking"
            + " FROM "
            + Tables.CITIES
            + " s"
            + " LEFT JOIN " + Tables.COUNTRIES + " c ON c." + "country_id" + "=" + "s." + "country_id"
            + " UNION "
            + "SELECT " + "a." + "title"
            + "," + "c." + "title" + " AS " + "subtitle"
            + "," + "'" + "area" + "' AS " + "gtype"
            + "," + "a." + "area_id" + " AS " + "gid"
            + "," + "'' AS " + "tag"
            + "," + "1000 AS " + "ranking"
            + " FROM "
            + Tables.AREAS
            + " a"
            + " LEFT JOIN " + Tables.CITIES + " c ON c." + "city_id" + "=" + "a." + "city_id"
            + " UNION "
            + "SELECT " + "spot_title" + " AS " + "title"
            + "," + "c." + "title" + " AS " + "subtitle"
            + "," + "'" + "city" + "' AS " + "gtype"
            + "," + "s." + "city_id" + " AS " + "gid"
            + "," + "spot_id" + " AS " + "tag"
            + "," + "ranking" + " AS " + "ranking"
            + " FROM "
            + Tables.SPOTS
            + " s"
            + " LEFT JOIN " + Tables.CITIES + " c ON c." + "city_id" + "=" + "s." + "city_id";

    /**
     * Builds the full current schema directly, so a fresh install never goes through onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All tables are created before the three views that select from them.
        db.execSQL(CREATE_TABLE_OFFLINE_MAPS);
        db.execSQL(CREATE_TABLE_SPOTS);
        db.execSQL(CREATE_TABLE_NOTES);
        db.execSQL(CREATE_TABLE_COUNTRIES);
        db.execSQL(CREATE_TABLE_CONCEPTS);
        db.execSQL(CREATE_TABLE_STATES);
        db.execSQL(CREATE_TABLE_CITIES);
        db.execSQL(CREATE_TABLE_AREAS);
        db.execSQL(CREATE_VIEW_COUNTRIES_WITH_SAVES);
        db.execSQL(CREATE_VIEW_MY_SPOTS);
        db.execSQL(CREATE_VIEW_SEARCH_SUGG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);
        // No case ends with break before case 11. For example, oldVersion 8 drops and recreates
        // search_sugg, adds google_place_id, adds and fills expanded, then rebuilds
        // countries_with_saves. An oldVersion outside 1–11 matches no case and changes nothing.
        switch (oldVersion) {
            case 1:
            case 2:
                // Drops spots and recreates it from the current definition, so spot rows from
                // versions 1–2 are lost. The IF NOT EXISTS creates leave existing place tables as
                // they are.
                db.execSQL(createDropViewStatement(Tables.COUNTRIES));
                db.execSQL(createDropTableStatement(Tables.SPOTS));
                db.execSQL(CREATE_TABLE_SPOTS);
                db.execSQL(CREATE_TABLE_COUNTRIES);
                db.execSQL(CREATE_TABLE_CONCEPTS);
                db.execSQL(CREATE_TABLE_STATES);
                db.execSQL(CREATE_TABLE_CITIES);
                db.execSQL(CREATE_TABLE_AREAS);
                db.execSQL(CREATE_VIEW_COUNTRIES_WITH_SAVES);
            // Versions 3 and 4 have no notes table yet, and the call creates it with the current
            // columns.
            case 3:
            case 4:
                db.execSQL(CREATE_TABLE_NOTES);
            case 5:
                // The countries update time is set to 0 alongside the new abbreviation column.
                addTextColumn(db, Tables.STATES, "abbreviation");
                ContextUtils.INSTANCE.setLastUpdateTimeOfCountries(mContext, 0L);
            case 6:
                // Place tables created by the case 1–2 branch already include title, because they
                // use the current CREATE strings. In that case these ALTERs fail, and the helpers
                // swallow the error.
                addTextColumn(db, Tables.COUNTRIES, "title");
                addTextColumn(db, Tables.CONCEPTS, "title");
                addTextColumn(db, Tables.AREAS, "title");
                addTextColumn(db, Tables.STATES, "title");
                addTextColumn(db, Tables.CITIES, "title");
                addDoubleColumn(db, Tables.SPOTS, "ranking");
                addTextColumn(db, Tables.SPOTS, "thumb_local_uri");
                // Drops any view named offline_maps and the skmaps table, then creates the
                // offline_maps table and my_spots view. It also resets the countries and
                // saved-spots update times to 0.
                db.execSQL(createDropViewStatement(Tables.OFFLINE_MAPS));
                db.execSQL(createDropTableStatement("skmaps"));
                db.execSQL(CREATE_VIEW_MY_SPOTS);
                db.execSQL(CREATE_TABLE_OFFLINE_MAPS);
                ContextUtils.INSTANCE.setLastUpdateTimeOfCountries(mContext, 0L);
                ContextUtils.setLastUpdateTimeOfSavedSpots(mContext, 0L);
            case 7:
                addTextColumn(db, Tables.SPOTS, "website");
                addTextColumn(db, Tables.SPOTS, "website_short");
                addTextColumn(db, Tables.SPOTS, "phone");
                addTextColumn(db, Tables.SPOTS, "address");
                // IF NOT EXISTS keeps any search_sugg view already present, and case 8 below
                // replaces it right after.
                db.execSQL(CREATE_VIEW_SEARCH_SUGG);
            case 8:
                // Dropping first is what applies the current SQL, since CREATE VIEW IF NOT EXISTS
                // alone would keep an older definition.
                db.execSQL(createDropViewStatement(Views.SEARCH_SUGG));
                db.execSQL(CREATE_VIEW_SEARCH_SUGG);
            case 9:
                addTextColumn(db, Tables.SPOTS, "google_place_id");

            case 10:
                try {
                    // Written inline rather than through a helper because the column is INTEGER
                    // with default 1. A failure, such as the column already existing, is printed
                    // and the step continues.
                    db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 1", Tables.COUNTRIES, "expanded"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ContentValues cv = new ContentValues();
                cv.put("expanded", 1);
                // A null where clause updates every row, so all countries end up expanded=1
                // whether the column was just added or already held other values.
                db.update(Tables.COUNTRIES, cv, null, null);

            case 11:
                // Drop then create, so countries_with_saves always matches the current
                // CREATE_VIEW_COUNTRIES_WITH_SAVES.
                db.execSQL(createDropViewStatement(Views.COUNTRIES_WITH_SAVES));
                db.execSQL(CREATE_VIEW_COUNTRIES_WITH_SAVES);
                break;
        }
    }

    /**
     * Concatenates the name without quoting, so it works only with plain identifiers like the
     * constants passed in.
     */
    private String createDropViewStatement(String name) {
        return "DROP VIEW IF EXISTS " + name;
    }

    private String createDropTableStatement(String name) {
        return "DROP TABLE IF EXISTS " + name;
    }

    /**
     * Existing rows receive '' for the new column. Any exception, such as a duplicate column on a
     * repeated step, is printed and ignored so the upgrade chain keeps going.
     */
    private void addTextColumn(SQLiteDatabase db, String table, String column) {
        try {
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT ''", table, column));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as addTextColumn, but existing rows get 0 for the new DOUBLE column.
     */
    private void addDoubleColumn(SQLiteDatabase db, String table, String column) {
        try {
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s DOUBLE DEFAULT 0", table, column));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
