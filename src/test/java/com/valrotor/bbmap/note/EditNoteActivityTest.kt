/*
 * Runs EditNoteActivity against the StubServer. It checks that a note stored locally is shown,
 * that the edited note is stored as unsynced, and that the sync job then sends it to the server.
 * The test seeds the note through the repository and opens the activity with the spot as its
 * extra. It then edits the note and saves through the menu, checks the result intent and the
 * spot_meta row, runs the sync job, and reads the server's notes with the same logged-in client.
 */
package com.valrotor.bbmap.note

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.valrotor.bbmap.R
import com.valrotor.bbmap.TestSupport
import com.valrotor.bbmap.db.DbTestUtil
import com.valrotor.bbmap.db.DbTestUtil.inBackground
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.repository.ServiceLocator
import com.valrotor.bbmap.service.SyncJobService
import com.valrotor.bbmap.vbapi.pullSavedSpotsAndNotes
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class EditNoteActivityTest {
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
    fun currentNoteLoadsAndSaveStoresAndSyncsTheNewOne() {
        // The returned client keeps the session that is used later to pull the notes back from the
        // server.
        val client = DbTestUtil.logIn(app, "writer")
        val repo = ServiceLocator.instance(app).dbRepository
        // The old note is written to the local database before the activity opens, so the text
        // field has to load it from there.
        inBackground { runBlocking { repo.updateSpotMeta("200001", "spot_note", "Old note", true) } }
        val spot = SpotWithMeta().apply { id = "200001"; title = "Tokyo Tower"; lat = 35.65; lng = 139.74 }

        val controller = Robolectric.buildActivity(EditNoteActivity::class.java,
            Intent(app, EditNoteActivity::class.java).putExtra(EditNoteActivity.EXTRA_SPOT, spot)).setup()
        val activity = controller.get()
        // The note loads asynchronously, so the test polls the field until the stored text
        // appears.
        DbTestUtil.idleUntil { activity._binding.textNote.text.toString() == "Old note" }

        activity._binding.textNote.setText("Climb the stairs")
        // Sends the save menu item to the activity. The activity then has to finish on its own.
        shadowOf(activity).clickMenuItem(R.id.action_save)
        DbTestUtil.idleUntil { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val returned = shadowOf(activity).resultIntent.getParcelableExtra<SpotWithMeta>(EditNoteActivity.EXTRA_SPOT)
        assertEquals("Climb the stairs", returned?.note)
        val stored = inBackground { runBlocking { repo.db.spotMetaDao().getSpotMeta("200001", "spot_note") } }
        assertEquals("Climb the stairs", stored?.meta_value)
        // synced is 0 because the note is stored locally but not yet sent. The sync job below is
        // what sends it.
        assertEquals(0, stored?.synced)

        // runSyncJob fails unless the save left the sync job pending. EXTRA_SAVES_ONLY is passed
        // in the work intent the job handles.
        DbTestUtil.runSyncJob(app, Intent().putExtra(SyncJobService.EXTRA_SAVES_ONLY, true))
        // Reads the server's copy through the client. The !! makes the test fail if the pull
        // returns nothing.
        val onServer = inBackground { client.pullSavedSpotsAndNotes(0)!! }
        // single fails unless the server holds exactly one note for spot 200001.
        assertEquals("Climb the stairs", onServer.notes.single { it.gid == "200001" }.note)
    }
}
