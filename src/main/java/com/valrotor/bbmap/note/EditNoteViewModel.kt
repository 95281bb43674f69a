/*
 * Holds the spot being edited and exposes its stored note as LiveData. Saving can first turn a
 * spot known only by a Google place id into a server spot, then writes the note into the local
 * spot metadata and onto the spot object.
 */
package com.valrotor.bbmap.note

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.repository.ServiceLocator
import com.valrotor.bbmap.spot.SpotHelper
import com.valrotor.bbmap.vbapi.createSpot
import com.google.android.libraries.places.api.Places
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EditNoteViewModel(application: Application) : AndroidViewModel(application) {

    private val serviceLocator: ServiceLocator = ServiceLocator.instance(application)
    private val apiClient = serviceLocator.vbApiClient
    private val context = application
    private val placesClient = Places.createClient(application)

    val spot: MutableLiveData<SpotWithMeta> = MutableLiveData()

    /**
     * Each new spot value swaps in the database note query for that spot's id.
     */
    val note: LiveData<String?> = spot.switchMap { _spot ->
        serviceLocator.dbRepository.querySpotNote(_spot!!.id)
    }

    suspend fun updateNote(spot: SpotWithMeta, note: String?) {
        // All database, Places and API work runs on the IO dispatcher.
        withContext(Dispatchers.IO) {
            // A spot known only as a Google place is created on the server first
            if(spot.id.isBlank() && spot.place_id != null) {
                val newSpot = SpotHelper.googlePlaceToSpot(context, placesClient, spot.place_id!!)
                newSpot?.let {
                    // If building or creating the spot yields null, the id stays blank and the
                    // note is not written to the database below.
                    apiClient.createSpot(newSpot, true)?.let { createdSpot ->
                        spot.id = createdSpot.id
                        serviceLocator.dbRepository.insertOrUpdateSpotDetail(createdSpot, false)
                    }
                }
            }
            if (spot.id.isNotBlank()) {
                serviceLocator.dbRepository.updateSpotMeta(spot.id, "spot_note", note, false)
            }

            // Set even when nothing was stored, so the caller's spot always holds the edited text.
            spot.note = note
        }
    }
}
