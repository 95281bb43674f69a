/*
 * Logs in, stores a saved flag and a note for spot 200001 plus a saves sync time, then clicks the
 * account preference in SettingsActivity and waits for the activity to finish. Afterwards no
 * account may be active, the saves time must read 0, and spot 200001 must have no metadata rows
 * left.
 */
package com.valrotor.bbmap.settings

import android.app.Application
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.fenrovo.android.BzSettings
import com.valrotor.bbmap.TestSupport
import com.valrotor.bbmap.db.DbTestUtil
import com.valrotor.bbmap.db.DbTestUtil.idleUntil
import com.valrotor.bbmap.db.DbTestUtil.inBackground
import com.valrotor.bbmap.repository.ServiceLocator
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class LogOutClearsSavesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        DbTestUtil.reset()
        server = TestSupport.startServer()
    }

    @After
    fun tearDown() {
        server.stop()
        DbTestUtil.reset()
    }

    @Test
    fun logOutEmptiesSpotMetaAndTheSavesSyncTime() {
        DbTestUtil.logIn(app, "leaver")
        // The DAO is taken once, before logout, and queried again after it.
        val meta = ServiceLocator.instance(app).dbRepository.db.spotMetaDao()
        inBackground {
            runBlocking {
                ServiceLocator.instance(app).dbRepository.updateSpotMeta("200001", "spot_saved", "1", true)
                ServiceLocator.instance(app).dbRepository.updateSpotMeta("200001", "spot_note", "Mine", true)
            }
        }
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // A time above 0 makes the reset to 0 visible.
        prefs.edit().putLong("pref_last_update_time_of_saved_spots", 1700000000L).commit()

        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The first fragment must be the PreferenceFragmentCompat that holds pref_account, or the
        // cast throws.
        val fragment = activity.supportFragmentManager.fragments.first() as PreferenceFragmentCompat
        fragment.findPreference<Preference>("pref_account")!!.performClick()
        idleUntil { activity.isFinishing }

        assertFalse(BzSettings.hasActiveAccount(app))
        // The default of -1 makes a removed key fail here, so the time must be written back as 0.
        assertEquals(0L, prefs.getLong("pref_last_update_time_of_saved_spots", -1))
        assertEquals(0, inBackground { runBlocking { meta.querySpotMeta("200001") } }.size)
    }
}
