/*
 * Holds the map screen's state: camera, filters, sort, search, pinned places and the
 * online/offline choice, much of it kept in the SavedStateHandle so it survives process
 * recreation. The spot list is a switchMap on an invalidate key, so every mutator first writes its
 * state and then calls invalidateSpotList, which re-runs the query with whatever values are
 * current at that moment. The camera center separately drives a chain: nearest city, then its
 * gazetteer regions, then the gazetteer text. Saving and unsaving spots run on the IO dispatcher
 * and always end by requesting a sync of saves.
 */
package com.valrotor.bbmap

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.valrotor.bbmap.db.entity.CitiesEntity
import com.valrotor.bbmap.db.entity.OfflineMapEntity
import com.valrotor.bbmap.db.entity.RegionEntity
import com.valrotor.bbmap.db.view.SearchSugg
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.repository.ServiceLocator
import com.valrotor.bbmap.spot.SpotHelper
import com.valrotor.bbmap.vbapi.createSpot
import com.fenrovo.util.ContextUtils
import com.fenrovo.util.SyncHelper
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainViewModel(private val application: Application, private val savedStateHandle: SavedStateHandle) : ViewModel() {

    private val placesClient: PlacesClient
    val mapCenter: MutableLiveData<LatLng>
    val mapZoom: MutableLiveData<Float>
    val filters: MutableLiveData<Array<String>?>
    val showSavesOnlyEnabled: MutableLiveData<Boolean?>
    val showNotesOnlyEnabled: MutableLiveData<Boolean?>
    val sortBy: MutableLiveData<String?>
    val gazetteer: LiveData<String?>
    val accountStateChanged: MutableLiveData<Boolean?>
    val region: MutableLiveData<RegionEntity?>
    val nearestCity: LiveData<CitiesEntity?>
    val offlineMap: LiveData<OfflineMapEntity?>
    val regions: LiveData<Array<SearchSugg>?>
    val search: MutableLiveData<SearchSugg?>
    val selectedSpot: MutableLiveData<SpotWithMeta?>
    val pinnedGooglePlace: MutableLiveData<SpotWithMeta?>
    val pinnedSpot: MutableLiveData<SpotWithMeta?>
    val pinnedSpotDistinct: LiveData<SpotWithMeta?>
    val myLocation: MutableLiveData<LatLng?>
    val moveMapCameraOnce: MutableLiveData<LatLngBounds?>
    val savedSpots: LiveData<PagedList<SpotWithMeta>>
    val onlineMapEnabled: MutableLiveData<Boolean?>
    val spots: LiveData<PagedList<SpotWithMeta>>
    val hasSpots: LiveData<Boolean?>
    val savedSpotCount: LiveData<Int>

    /**
     * Distance origin passed to spot queries: the pinned spot's coordinates if one is pinned,
     * otherwise the device location, or null when neither is known.
     */
    val referencePoint get() = pinnedSpot.value.let { if (it != null) LatLng(it.lat, it.lng) else myLocation.value }

    init {
        // Seeded only when absent, so a restored state keeps the earlier choice instead of the
        // current context setting.
        if (!savedStateHandle.contains(KEY_REMOTE_DATA_SOURCE)) savedStateHandle[KEY_REMOTE_DATA_SOURCE] = ContextUtils.isOnlineMode(application)
        placesClient = Places.createClient(application)

        mapCenter = savedStateHandle.getLiveData(KEY_MAP_CAMERA_CENTER)
        mapZoom = savedStateHandle.getLiveData(KEY_MAP_CAMERA_ZOOM)
        filters = savedStateHandle.getLiveData(KEY_FILTERS)
        showSavesOnlyEnabled = savedStateHandle.getLiveData(KEY_SHOW_SAVES_ONLY)
        showNotesOnlyEnabled = savedStateHandle.getLiveData(KEY_SHOW_NOTES_ONLY)
        sortBy = savedStateHandle.getLiveData(KEY_SORT)

        // Each new camera center starts a fresh one-shot query; switchMap drops the previous
        // source, so only the latest center's result is emitted.
        nearestCity = savedStateHandle.getLiveData<LatLng>(KEY_MAP_CAMERA_CENTER).switchMap { liveData { emit(ServiceLocator.instance(application).dbRepository.getNearestCity(it)) } }
        offlineMap = savedStateHandle.getLiveData<LatLng>(KEY_MAP_CAMERA_CENTER).switchMap { liveData { emit(ServiceLocator.instance(application).dbRepository.getNearestOfflineMap(it)) } }

        // A null nearest city passes all-null ids to the gazetteer query.
        regions = nearestCity.switchMap { liveData { emit(ServiceLocator.instance(application).dbRepository.queryGazetteer(it?.country_id, it?.concept_id, it?.state_id,it?.city_id,null ,true)) } }
        // a local region result without a tag is shown by its own title
        gazetteer = regions.map {
            // Joined region path is shown when there is no search, a Google search or a tagged
            // search. The loop assumes the regions array is non-null.
            if(search.value == null || search.value!!.gtype == "google" || !search.value!!.tag.isNullOrBlank()) {
                val builder = StringBuilder()
                for (region in it!!) {
                    // Inserting at index 0 reverses the order: regions [Taipei, Taiwan] yield
                    // "Taiwan / Taipei", and a nearby region is formatted with the near_spot
                    // string before insertion.
                    if (builder.isNotEmpty()) builder.insert(
                        0,
                        " / "
                    )
                    if (region.isnearby) builder.insert(
                        0,
                        String.format(
                            application.getString(R.string.near_spot),
                            region.title
                        )
                    )
                    else builder.insert(0, region.title)
                }
                builder.toString()
            } else search.value?.title
        }
        accountStateChanged = MutableLiveData()
        region = MutableLiveData()
        search = MutableLiveData()
        selectedSpot = MutableLiveData()
        pinnedGooglePlace = MutableLiveData()
        pinnedSpot = MutableLiveData()
        // Observers of this see a new value only when the pinned spot differs from the previous
        // one, so repeated equal sets are dropped.
        pinnedSpotDistinct = pinnedSpot.distinctUntilChanged()
        myLocation = MutableLiveData()
        moveMapCameraOnce = MutableLiveData()

        // Follows the saved camera bounds and requires them to be non-null once observed;
        // updateMapCamera is what writes them.
        savedSpots = savedStateHandle.getLiveData<LatLngBounds?>(KEY_MAP_CAMERA_BOUNDS).switchMap {
            ServiceLocator.instance(application).dbRepository.savedSpotsInBounds(it!!)
        }

        onlineMapEnabled = savedStateHandle.getLiveData(KEY_REMOTE_DATA_SOURCE)
        // Re-runs on every write to the invalidate key. It reads all other inputs at that moment,
        // so callers must change state before invalidating, or the query uses stale values.
        spots = savedStateHandle.getLiveData<Boolean?>(KEY_SPOT_LIST_INVALIDATE).switchMap {
            // Unset values default to online mode and sort "0".
            val onlineMap = onlineMapEnabled.value ?: true
            val search = search.value
            val filter = savedStateHandle.get<Array<String>>(KEY_FILTERS)
            val sort = savedStateHandle.get<String>(KEY_SORT) ?: "0"
            // With no region selected the query uses the camera bounds; with a region it queries
            // by the search's gtype and gid, using empty strings when there is no search.
            if(region.value == null) {
                val bounds = savedStateHandle.get<LatLngBounds>(KEY_MAP_CAMERA_BOUNDS)
                val zoom = mapZoom.value ?: -1f
                val showSavesOnly = showSavesOnlyEnabled.value ?: false
                val showNotesOnly = showNotesOnlyEnabled.value ?: false
                // The remote repository is used only when online and neither saves-only nor
                // notes-only is on; those two modes always query the local database.
                if(onlineMap && !showSavesOnly && !showNotesOnly) ServiceLocator.instance(application).getRepository(onlineMap).spotsInBounds(bounds, zoom, filter, search?.tag, pinnedGooglePlace.value, showSavesOnly, showNotesOnly, referencePoint, sort)
                else ServiceLocator.instance(application).dbRepository.spotsInBounds(bounds, zoom, filter, search?.tag, pinnedGooglePlace.value, showSavesOnly, showNotesOnly, referencePoint, sort)
            }
            else ServiceLocator.instance(application).getRepository(onlineMap).spotsInRegion(search?.gtype ?: "", search?.gid ?: "", filter, search?.tag, pinnedGooglePlace.value, referencePoint, sort)
        }
        // True when the emitted paged list has already loaded at least one item.
        hasSpots = spots.map { it!!.loadedCount > 0 }
        savedSpotCount = ServiceLocator.instance(application).dbRepository.getSavedSpotCount()
    }

    companion object {
        const val KEY_FILTERS = "spot_filters"
        const val KEY_MAP_CAMERA_BOUNDS = "map_camera_bounds"
        const val KEY_MAP_CAMERA_CENTER = "map_camera_center"
        const val KEY_MAP_CAMERA_ZOOM = "map_camera_zoom"
        const val KEY_REMOTE_DATA_SOURCE = "remote_data_source"
        const val KEY_SHOW_NOTES_ONLY = "spot_show_notes_only"
        const val KEY_SHOW_SAVES_ONLY = "spot_show_saves_only"
        const val KEY_SORT = "sort"
        const val KEY_SPOT_LIST_INVALIDATE = "spot_spot_invalidate"

        val DEFAULT_MAP_CENTER = LatLng(23.385410904479965, 121.5349311)
    }

    fun updateMapCamera(bounds: LatLngBounds, zoom: Float) {
        // Identical bounds and zoom return early, so repeated camera callbacks don't trigger a
        // requery.
        if(savedStateHandle.get<LatLngBounds>(KEY_MAP_CAMERA_BOUNDS) == bounds && savedStateHandle.get<Float>(KEY_MAP_CAMERA_ZOOM) == zoom) return
        savedStateHandle[KEY_MAP_CAMERA_BOUNDS] = bounds
        savedStateHandle[KEY_MAP_CAMERA_CENTER] = bounds.center
        savedStateHandle[KEY_MAP_CAMERA_ZOOM] = zoom
        // Clears any one-shot camera move once the camera has settled.
        moveMapCameraOnce.value = null
        // Leaving a selected region only clears it and returns without invalidating the list here.
        if(region.value != null) {
            region.value = null
            return
        }
        // An untagged local search is region-like and is dropped on panning; Google and tagged
        // searches persist.
        if(search.value != null && search.value!!.gtype != "google" && search.value!!.tag.isNullOrBlank()) search.value = null
        invalidateSpotList()
    }

    /**
     * Setting filters turns off both only-modes; pass invalidateData = false to batch with another
     * change that invalidates.
     */
    fun updateSpotFilters(filters: Array<String>, invalidateData: Boolean = true){
        savedStateHandle[KEY_FILTERS] = filters
        savedStateHandle[KEY_SHOW_SAVES_ONLY] = false
        savedStateHandle[KEY_SHOW_NOTES_ONLY] = false
        if (invalidateData) invalidateSpotList()
    }

    /**
     * Saves-only and notes-only are mutually exclusive and both clear the category filters.
     */
    fun showSavesOnly(enabled: Boolean) {
        savedStateHandle[KEY_FILTERS] = null
        savedStateHandle[KEY_SHOW_SAVES_ONLY] = enabled
        savedStateHandle[KEY_SHOW_NOTES_ONLY] = false
        invalidateSpotList()
    }

    fun showNotesOnly(enabled: Boolean) {
        savedStateHandle[KEY_FILTERS] = null
        savedStateHandle[KEY_SHOW_SAVES_ONLY] = false
        savedStateHandle[KEY_SHOW_NOTES_ONLY] = enabled
        invalidateSpotList()
    }

    /**
     * The sort value is read by the spots query as a string, defaulting to "0".
     */
    fun updateSpotSort(sortBy: String) {
        savedStateHandle[KEY_SORT] = sortBy
        invalidateSpotList()
    }

    /**
     * Clears search and pinned spot first, so a Google pin never coexists with a search.
     */
    fun updatePinnedGooglePlace(spot: SpotWithMeta?) {
        clearPinnedSpotData()
        pinnedGooglePlace.value = spot
        invalidateSpotList()
    }

    /**
     * Runs on Main because it sets LiveData values directly. A Google result looks up a linker
     * tag: without one the place is resolved into a pinned spot, with one the tag is stored on the
     * search so spot queries filter by it. An untagged local result loads its region, which stays
     * null if not found. A tagged local result leaves the region unchanged.
     */
    fun handleSearchResult(searchSugg: SearchSugg) = viewModelScope.launch(Dispatchers.Main) {
        clearPinnedSpotData()
        search.value = searchSugg
        if(searchSugg.gtype == "google") {
            region.value = null
            val linker = ServiceLocator.instance(application).remoteRepository.linker(searchSugg.gid)
            if(linker == null) pinnedGooglePlace.value = SpotHelper.googlePlaceToSpot(application, placesClient, searchSugg.gid)
            else search.value?.tag = linker
        }
        else if(searchSugg.tag.isNullOrBlank()) {
            region.value = null
            ServiceLocator.instance(application).dbRepository.getRegion(searchSugg.gtype, searchSugg.gid)?.let {
                region.value = it
            }
        }
        invalidateSpotList()
    }

    /**
     * Persists the choice to settings and state but doesn't invalidate; the spots query reads it
     * at the next invalidation.
     */
    fun setOnlineMapEnabled(online: Boolean) {
        ContextUtils.setNetworkEnabled(application, online)
        savedStateHandle[KEY_REMOTE_DATA_SOURCE] = online
    }

    fun clearSearch() {
        clearPinnedSpotData()
        invalidateSpotList()
    }

    /**
     * Region is not cleared here, only search, Google pin and pinned spot.
     */
    private fun clearPinnedSpotData() {
        search.value = null
        pinnedGooglePlace.value = null
        pinnedSpot.value = null
    }

    /**
     * A spot with an id is saved locally. Otherwise its place_id is resolved through Places,
     * created via the API, and the returned spot is saved, with its id copied back onto the passed
     * object. Every early exit still requests a sync.
     */
    fun saveSpot(spot: SpotWithMeta) = viewModelScope.launch(Dispatchers.IO) {
        spot.save = true
        if(spot.id.isNotBlank()) {
            ServiceLocator.instance(application).dbRepository.saveSpot(spot)
            SyncHelper.requestSyncSaves(application)
            return@launch
        }
        val placeId = spot.place_id
        if (placeId == null) {
            SyncHelper.requestSyncSaves(application)
            return@launch
        }
        val placeMeta = SpotHelper.googlePlaceToSpot(application, placesClient, placeId) ?: run {
            SyncHelper.requestSyncSaves(application)
            return@launch
        }
        val place = ServiceLocator.instance(application).vbApiClient.createSpot(placeMeta, false) ?: run {
            SyncHelper.requestSyncSaves(application)
            return@launch
        }
        spot.id = place.id
        ServiceLocator.instance(application).dbRepository.saveSpot(place)

        SyncHelper.requestSyncSaves(application)
    }

    /**
     * Marks the object unsaved before removing it locally, then requests a sync.
     */
    fun unsaveSpot(spot: SpotWithMeta) = viewModelScope.launch(Dispatchers.IO){
        spot.save = false
        ServiceLocator.instance(application).dbRepository.unsaveSpot(spot)

        SyncHelper.requestSyncSaves(application)
    }

    /**
     * Writes true every time; SavedStateHandle sets the value on its LiveData on each call, even
     * when it is unchanged, so each call re-triggers spots.
     */
    fun invalidateSpotList() { savedStateHandle[KEY_SPOT_LIST_INVALIDATE]= true }
}
