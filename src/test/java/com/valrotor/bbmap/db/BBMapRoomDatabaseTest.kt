/*
 * Checks the Room database from BBMapRoomDatabase.getDatabase in three cases: a new install, the
 * shown filter on the country list, and the upgrade of the version 12 file written by
 * BzMapDatabase. Each test opens the database through getDatabase and reads through the DAOs
 * inside runBlocking(Dispatchers.IO). The @After hook resets the shared state, so every test opens
 * a new database on its own files.
 */
package com.valrotor.bbmap.db

import android.app.Application
import android.content.ContentValues
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.valrotor.bbmap.db.entity.CountriesEntity
import com.valrotor.bbmap.provider.BzMapDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// The database alone: the plain Application keeps the app's start-up out of these tests.
@Config(application = Application::class)
class BBMapRoomDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Without this reset, getDatabase could hand the next test the instance cached here, still
     * bound to files that test no longer has.
     */
    @After
    fun closeDatabase() = DbTestUtil.reset()

    @Test
    fun opensNewDatabaseFile() {
        // No file exists yet, so the test expects a new database at version 13 with no country
        // under id 1.
        val db = BBMapRoomDatabase.getDatabase(context)
        runBlocking(Dispatchers.IO) {
            // Room opens its file lazily, and calling writableDatabase is what creates it. The
            // file check after the block depends on this call.
            assertEquals(13, db.openHelper.writableDatabase.version)
            assertNull(db.countriesDao().getCountry("1"))
        }
        // Room's file is bzmap.db. The migration test depends on Room opening the same file that
        // the old helper wrote.
        assertEquals(true, context.getDatabasePath("bzmap.db").exists())
    }

    @Test
    fun countryListLeavesOutHiddenCountries() {
        val dao = BBMapRoomDatabase.getDatabase(context).countriesDao()
        runBlocking(Dispatchers.IO) {
            // The two rows differ only in shown. The row with 1 must be listed and the row with 0
            // left out.
            dao.insertCountries(arrayOf(
                CountriesEntity().apply { country_id = "1"; title = "Shown"; shown = 1 },
                CountriesEntity().apply { country_id = "2"; title = "Hidden"; shown = 0 }))
            assertEquals(listOf("Shown"), dao.getCountries().map { it.title })
        }
    }

    @Test
    fun migratesVersion12KeepingRows() {
        // The old SQLiteOpenHelper writes the version 12 file that installed apps still have.
        val old = BzMapDatabase(context).writableDatabase
        // These rows use the raw column names of the version 12 schema, one row for each table the
        // upgrade must carry over.
        old.insert("countries", null, ContentValues().apply {
            put("country_code", "JP"); put("country_id", "81"); put("title", "Japan")
            put("lat", 36.0); put("lng", 138.0); put("zoom", 5f)
        })
        // is_display is the old column. The assertion on city.shown below expects the upgrade to
        // carry its value of 1 into shown.
        old.insert("cities", null, ContentValues().apply {
            put("city_id", "7"); put("state_id", "1"); put("concept_id", "2"); put("country_id", "81")
            put("is_display", 1); put("title", "Kyoto"); put("lat", 35.0); put("lng", 135.7); put("zoom", 11f)
        })
        // thumb_local_uri is the old column that must reappear as photo_local_uri on the spot.
        old.insert("spots", null, ContentValues().apply {
            put("spot_id", "s1"); put("spot_title", "Temple"); put("spot_lat", 35.0); put("spot_lng", 135.7)
            put("country_id", "81"); put("thumb_local_uri", "file:///t.jpg")
        })
        old.insert("offline_maps", null, ContentValues().apply {
            put("code", "JP"); put("gid", "81"); put("gtype", "country"); put("lat_max", 45.0); put("lat_min", 24.0)
            put("lng_max", 146.0); put("lng_min", 123.0); put("lat", 36.0); put("lng", 138.0); put("zoom", 5f)
            put("title", "Japan"); put("level", 0); put("parent_code", ""); put("state", 4)
        })
        // Confirms the helper really produced a version 12 file before Room opens it.
        assertEquals(12, old.version)
        // Closing releases the file so that Room's own helper can open it and upgrade it from 12
        // to 13.
        old.close()

        val db = BBMapRoomDatabase.getDatabase(context)
        // Room refuses blocking reads on the main thread, where Robolectric runs the test.
        runBlocking(Dispatchers.IO) {
            assertEquals("Japan", db.countriesDao().getCountry("81")?.title)
            val city = db.citiesDao().getCity("7")
            assertEquals("Kyoto", city?.title)
            assertEquals(1, city?.shown)
            val spot = db.spotsDao().getSpot("s1")
            assertNotNull(spot)
            assertEquals("file:///t.jpg", spot!!.photo_local_uri)
            assertEquals(4, db.offlineMapsDao().getOfflineMap("JP")?.state)
            // These rows can only be read if the file was upgraded in place, so a version of 13
            // here means the upgrade ran and kept them.
            assertEquals(13, db.openHelper.readableDatabase.version)
        }
    }
}
