/*
 * Runs a background sync job for each enqueued work item. It first checks network connectivity and
 * map initialisation, then pulls region data unless the intent asks for saves only. For an active
 * account it pulls saved spots and notes into the local database, then pushes local unsynced
 * changes back. Each pull stores the server's response time as the cursor for the next incremental
 * request. The push step reuses the saves cursor returned by that pull.
 */
package com.valrotor.bbmap.service

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import com.valrotor.bbmap.repository.ServiceLocator
import com.valrotor.bbmap.vbapi.pullRegions
import com.valrotor.bbmap.vbapi.pullSavedSpotsAndNotes
import com.valrotor.bbmap.vbapi.pushNotes
import com.valrotor.bbmap.vbapi.pushSavedSpots
import com.fenrovo.android.BzSettings
import com.fenrovo.android.vbapi.VbApiClient
import com.fenrovo.model.BzNote
import com.fenrovo.model.BzSyncResult
import com.fenrovo.model.SpotDetail
import com.fenrovo.util.ContextUtils
import com.fenrovo.util.SKMapInitializer

import kotlinx.coroutines.runBlocking

class SyncJobService : JobIntentService() {

    /**
     * Set in onCreate. While it is null, pulls report failure and pushes are skipped.
     */
    private var mApiClient: VbApiClient? = null

    override fun onHandleWork(intent: Intent) {
        // The saves-only flag skips only the region pull. Saves and notes are still pulled and
        // pushed.
        val savesOnly = intent.getBooleanExtra(EXTRA_SAVES_ONLY, false)
        if (!ContextUtils.isNetworkConnected(this))
            return
        if (!SKMapInitializer().init(application))
            return

        // Pull region data (if needed)
        if (!savesOnly && !pullCountriesAndCities())
            return

        // Pull User saves & notes (if logged)
        if (!BzSettings.hasActiveAccount(this))
            return
        // A zero, negative or -1 failure result ends the run, so local changes are pushed only
        // after a successful pull.
        val lastUpdateTime = pullSavesAndNotes()
        if (lastUpdateTime <= 0) {
            return
        }

        // Push User spot saves & notes
        runBlocking { pushSpotMeta(lastUpdateTime) }
    }

    override fun onCreate() {
        super.onCreate()
        mApiClient = VbApiClient.getInstance(applicationContext)
    }

    private fun pullCountriesAndCities(): Boolean {
        val lastUpdateTime = ContextUtils.getLastUpdateTimeOfCountries(this)
        val response = mApiClient?.pullRegions(lastUpdateTime)
        if (response == null || !resolvePullResult(response))
            return false
        // The cursor advances only after the response has been written to the database.
        ContextUtils.setLastUpdateTimeOfCountries(this, response.time)
        return true
    }

    private fun pullSavesAndNotes(): Long {
        val lastUpdateTime = ContextUtils.getLastUpdateTimeOfSavedSpots(this)
        val response = mApiClient?.pullSavedSpotsAndNotes(lastUpdateTime)
        if (response == null || !resolvePullResult(response))
            return -1
        ContextUtils.setLastUpdateTimeOfSavedSpots(this, response.time)
        // Only a pull that delivers at least one save sends the broadcast. Notes alone do not
        // trigger it.
        if (response.saves?.isNotEmpty() == true) {
            sendBroadcast(Intent("com.fenrovo.action.ACTION_SAVES_CHANGE"))
        }
        return response.time
    }

    /**
     * Writes every non-null collection in the response through the repository, blocking until
     * done. It then returns true, and any repository exception propagates to the caller.
     */
    private fun resolvePullResult(response: BzSyncResult): Boolean {
        runBlocking {
            val dbRepo = ServiceLocator.instance(this@SyncJobService).dbRepository

            // Saved spots & notes.
            response.saves?.forEach {
                dbRepo.insertOrUpdateSpotDetail(it, true)
            }
            response.notes?.forEach {
                // Decodes the note text in place before storing it.
                it.decodeHtml()
                dbRepo.updateSpotMeta(it.gid, "spot_note", it.note, true)
            }
            // Regional data.
            response.countries?.forEach {
                dbRepo.insertOrUpdateCountry(it)
            }
            response.concepts?.forEach {
                dbRepo.insertOrUpdateConcept(it)
            }
            response.states?.forEach {
                dbRepo.insertOrUpdateState(it)
            }
            response.cities?.forEach {
                dbRepo.insertOrUpdateCity(it)
            }
            response.areas?.forEach {
                dbRepo.insertOrUpdateArea(it)
            }
            response.resources?.forEach {
                dbRepo.insertOrUpdateOfflineMap(it)
            }
        }
        return true
    }

    private suspend fun pushSpotMeta(lastUpdateTime: Long): Boolean {
        val dbRepo = ServiceLocator.instance(this).dbRepository
        val spotMetas = dbRepo.queryUnsyncedSpotMeta()
        val savedSpots = ArrayList<SpotDetail>()
        val notes = ArrayList<BzNote>()
        spotMetas.forEach {
            // Rows with any other meta key are ignored.
            when(it.meta_key) {
                "spot_saved" -> {
                    val spotSave = SpotDetail()
                    spotSave.id = it.spot_id
                    // A stored value of "1" gives true. A null value or any other number gives
                    // false.
                    spotSave.save = it.meta_value?.toInt() == 1
                    spotSave.sync_time = it.sync_state_updated_time
                    savedSpots.add(spotSave)
                }
                "spot_note" -> {
                    val note = BzNote()
                    note.gid = it.spot_id
                    note.note = it.meta_value
                    note.note_updated = it.sync_state_updated_time
                    notes.add(note)
                }
            }
        }
        if (savedSpots.isNotEmpty()) {
            // All saves go in one batch request sent with the pull cursor. If the client or the
            // response is null, the method returns false before any notes are pushed.
            val response = (mApiClient ?: return false).pushSavedSpots(savedSpots.toTypedArray(), lastUpdateTime)
                    ?: return false
            resolvePushResult(savedSpots, response)
            // Moves the saves cursor to the push response time, replacing the value set by the
            // pull.
            ContextUtils.setLastUpdateTimeOfSavedSpots(this, response.time)
        }
        // Each note is pushed in its own request. Only an "OK" status marks that note synced, and
        // any other note stays unsynced for a later run.
        notes.forEach {
            val response = mApiClient?.let { client ->
                client.pushNotes(it)
            }
            if (response != null && "OK" == response.status) {
                val dbRepository = ServiceLocator.instance(this).dbRepository
                dbRepository.markSpotMetaSynced(it.gid, "spot_note", it.note_updated)
            }
        }

        return true
    }

    private suspend fun resolvePushResult(savedSpots: ArrayList<SpotDetail>, response: BzSyncResult) {
        // The labelled return skips to the next spot. For example, with save_err [7] and spots 5
        // and 7, only spot 5 is marked synced.
        savedSpots.forEach spot@{
            // Spots the server failed to save stay unsynced.
            response.save_err?.forEach { errorSaveId ->
                if (errorSaveId == it.id)
                    return@spot
            }
            val dbRepository = ServiceLocator.instance(this).dbRepository
            dbRepository.markSpotMetaSynced(it.id, "spot_saved", it.sync_time)
        }
    }

    companion object {
        private const val JOB_ID = 1000

        const val EXTRA_SAVES_ONLY = "extra_saves_only"

        /**
         * Every request shares JOB_ID, so all work is queued into this one service.
         */
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(context, SyncJobService::class.java, JOB_ID, work)
        }
    }
}
