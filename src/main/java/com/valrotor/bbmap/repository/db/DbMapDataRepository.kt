/*
 * Reads and writes the local Room database for offline map packages, the region hierarchy
 * (country, concept, state, city, area), spots and per-spot meta values, and builds paged LiveData
 * lists for the UI. Nearest-place lookups rank rows by squared planar distance, with the longitude
 * difference weighted by cos² of the query latitude. Each insert-or-update method looks the row up
 * by its external id, copies the incoming fields onto it, and then updates it if it has a positive
 * id or inserts it otherwise. Saving a spot writes the spot row and a "spot_saved" meta row.
 * getCommonSelection and getCommonOrderString produce SQL fragments for the spot list factories,
 * which receive this repository.
 */
package com.valrotor.bbmap.repository.db

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData
import androidx.sqlite.db.SimpleSQLiteQuery
import com.valrotor.bbmap.db.BBMapRoomDatabase
import com.valrotor.bbmap.db.entity.AreasEntity
import com.valrotor.bbmap.db.entity.CitiesEntity
import com.valrotor.bbmap.db.entity.ConceptsEntity
import com.valrotor.bbmap.db.entity.CountriesEntity
import com.valrotor.bbmap.db.entity.OfflineMapEntity
import com.valrotor.bbmap.db.entity.RegionEntity
import com.valrotor.bbmap.db.entity.SpotMetaEntity
import com.valrotor.bbmap.db.entity.SpotsEntity
import com.valrotor.bbmap.db.entity.StatesEntity
import com.valrotor.bbmap.db.view.SearchSugg
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.repository.MapDataRepository
import com.fenrovo.android.models.SpotType
import com.fenrovo.model.BzArea
import com.fenrovo.model.BzCity
import com.fenrovo.model.BzConcept
import com.fenrovo.model.BzCountry
import com.fenrovo.model.BzOfflineMap
import com.fenrovo.model.BzState
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import java.util.concurrent.Executor
import kotlin.math.cos
import kotlin.math.pow

class DbMapDataRepository(val db: BBMapRoomDatabase, val ioExecutor: Executor) : MapDataRepository {

    /**
     * Finds the nearest city, turns it into an offline map code, and returns the map stored under
     * that code. If no map is stored under the code, it returns the map nearest the point. Returns
     * null when no city is found or no code can be resolved.
     */
    suspend fun getNearestOfflineMap(center: LatLng): OfflineMapEntity? {
        val nearestCities = getNearestCity(center)
        // When no nearest city exists, the else branch returns null from the whole function, not
        // just from this expression.
        val country_code: String? = if(nearestCities!=null) {
            // these cities use their own offline map code instead of their country's
            when(nearestCities.city_id)
            {
                "1012" -> "MO"
                "38" -> "HK"
                else -> db.countriesDao().getCountry(nearestCities.country_id)?.country_code
            }
        } else return null
        // A null country_code skips the let block, and the trailing elvis returns null.
        country_code?.let{
            return db.offlineMapsDao().getOfflineMap(country_code)?: run {
                // Squaring cos(lat) lets the query compare dLat² + dLng²·cos²(lat), which equals
                // (dLng·cos(lat))² + dLat². At 60° latitude, cos is 0.5 and the factor is 0.25, so
                // one degree of longitude weighs like half a degree of latitude.
                val lngCorrection = cos(Math.toRadians(center.latitude)).pow(2.0)
                db.offlineMapsDao().getNearestOfflineMap(center.latitude, center.longitude, lngCorrection )
            }
        }?: return null
    }

    /**
     * Gives a paged source of offline maps, with the same latitude-weighted distance passed in as
     * getNearestOfflineMap uses.
     */
    fun getOfflineMaps(center: LatLng): DataSource.Factory<Int, OfflineMapEntity>{
        val lngCorrection = cos(Math.toRadians(center.latitude)).pow(2.0)
        return db.offlineMapsDao().getNearestOfflineMaps(center.latitude, center.longitude, lngCorrection)
    }

    fun getQueuedOfflineMaps(): List<OfflineMapEntity>{
        return db.offlineMapsDao().getQueuedOfflineMaps()
    }

    suspend fun getNearestCity(center: LatLng): CitiesEntity? {
        val lngCorrection = cos(Math.toRadians(center.latitude)).pow(2.0)
        return db.citiesDao().getNearestCity(center.latitude, center.longitude, lngCorrection)
    }

    /**
     * Builds suggestions from the most specific level (area) down to the least specific (country).
     * An id that is null or blank is skipped, and so is an id with no matching row. The caller
     * gets the found regions in that fixed order.
     */
    suspend fun queryGazetteer(countryId: String?, conceptId: String?, stateId: String?, cityId: String?, areaId: String?, near: Boolean ): Array<SearchSugg> {
        val list=ArrayList<SearchSugg>()
            if(!areaId.isNullOrBlank()) {
                getArea(areaId)?.let { region ->
                    val item = SearchSugg()
                    item.gid = region.area_id
                    item.gtype = "area"
                    item.title = region.title
                    list.add(item)
                }
            }
            if(!cityId.isNullOrBlank()) {
                getCity(cityId)?.let { region ->
                    val item = SearchSugg()
                    item.gid = region.city_id
                    item.gtype = "city"
                    item.title = region.title
                    list.add(item)
                }
            }
            if(!stateId.isNullOrBlank()) {
                getState(stateId)?.let { region ->
                    val item = SearchSugg()
                    item.gid = region.state_id
                    item.gtype = "state"
                    item.title = region.title
                    list.add(item)
                }
            }
            if(!conceptId.isNullOrBlank()) {
                getConcept(conceptId)?.let { region ->
                    val item = SearchSugg()
                    item.gid = region.concept_id
                    item.gtype = "concept"
                    item.title = region.title
                    list.add(item)
                }
            }
            if(!countryId.isNullOrBlank()) {
                getCountry(countryId)?.let { region ->
                    val item = SearchSugg()
                    item.gid = region.country_id
                    item.gtype = "country"
                    item.title = region.title
                    list.add(item)
                }
            }
        // Only the first entry, the most specific region found, is flagged as nearby. For example,
        // a blank area and a found city "38" plus country give [city, country], and only the city
        // gets isnearby=true when near is set.
        if(list.size>0 && near) list[0].isnearby=true
        return list.toTypedArray()
    }

    /**
     * Runs a query the caller has built through the DAO. Nothing here checks what the query
     * touches.
     */
    fun updateOfflineMap(sql: SimpleSQLiteQuery) {
        db.offlineMapsDao().update(sql)
    }

    fun startDownloadOfflineMap(offlineMapEntity: OfflineMapEntity) {
        db.offlineMapsDao().startDownloadOfflineMap(offlineMapEntity.code)
    }

    suspend fun redownloadOfflineMapSpots(){
        db.offlineMapsDao().redownloadOfflineMapSpots()
    }

    /**
     * Upserts by map code. A row loaded from the DAO carries its id into the check below, while a
     * fresh OfflineMapEntity goes to insert unless its id is positive.
     */
    suspend fun insertOrUpdateOfflineMap(offlineMap: BzOfflineMap) {
        val response = db.offlineMapsDao().getOfflineMap(offlineMap.code) ?: OfflineMapEntity()

        response.code = offlineMap.code
        response.gid = offlineMap.gid
            response.gtype = offlineMap.gtype
        response.lat_max = offlineMap.lat_max
        response.lat_min = offlineMap.lat_min
        response.level = offlineMap.level
        response.lng_max=offlineMap.lng_max
        response.lng_min=offlineMap.lng_min
        response.lat= offlineMap.lat
        response.lng = offlineMap.lng
        response.zoom= offlineMap.zoom
        response.parent_code = offlineMap.parent_code
        response.title = offlineMap.title
        response.subtitle = offlineMap.subtitle
        response.skm_size = offlineMap.skmsize
        response.skm_version = offlineMap.skmupdated
        response.spots_size = offlineMap.spotsize
        // The spot and thumbnail update values are converted to strings, while skm_version takes
        // skmupdated without conversion.
        response.spots_version = offlineMap.spotupdated.toString()
        response.thumb_size = offlineMap.thumbsize
        response.thumb_version = offlineMap.thumbupdated.toString()

        if(response.id>0){
            db.offlineMapsDao().update(response)
        }else{
            db.offlineMapsDao().insert(response)
        }
    }

    fun deleteOfflineMap(code: String) {
        db.offlineMapsDao().deleteOfflineMap(code)
    }

    /**
     * When updateSaveState is true, the saved flag is written as already synced before the spot
     * row is stored. If a row with the same spot id exists, its _id is copied onto the incoming
     * object before the update. Otherwise the incoming object is inserted as is.
     */
    suspend fun insertOrUpdateSpotDetail(spot: SpotWithMeta, updateSaveState: Boolean = false) {


        val dbSpot: SpotsEntity? = db.spotsDao().getSpot(spot.id)

        if(updateSaveState)
            updateSpotMeta(spot.id, "spot_saved", if(spot.save) "1" else "0", true)

        dbSpot?.let {
            // Gives the incoming object the stored row's local _id, so the update uses the same
            // local key as the existing row.
            spot._id = dbSpot._id
            val response: SpotsEntity = spot
            db.spotsDao().update(response)
        }?: run{
            db.spotsDao().insert(spot)
        }

    }

    suspend fun insertOrUpdateCountry(country: BzCountry) {



        val response = db.countriesDao().getCountry(country.country_id) ?: CountriesEntity()

        // applyTo fills the shared region fields first. The id and code assignments after it then
        // have the final say on those columns.
        country.applyTo(response)
        response.country_code=country.country_code
        response.country_id=country.country_id

        if(response.id>0){
            db.countriesDao().update(response)
        }else{
            db.countriesDao().insert(response)
        }

    }

    suspend fun insertOrUpdateConcept(concept: BzConcept) {



        val response = db.conceptsDao().getConcept(concept.concept_id) ?: ConceptsEntity()

        concept.applyTo(response)
        response.concept_id=concept.concept_id
        response.country_id=concept.country_id

        if(response.id>0){
            db.conceptsDao().update(response)
        }else{
            db.conceptsDao().insert(response)
        }

    }

    suspend fun insertOrUpdateState(state: BzState) {



        val response = db.statesDao().getState(state.state_id) ?: StatesEntity()

        // States link to both concept and country, and they also carry an abbreviation.
        state.applyTo(response)
        response.state_id = state.state_id
        response.concept_id = state.concept_id
        response.country_id = state.country_id
        response.abbreviation = state.abbreviation

        if(response.id>0){
            db.statesDao().update(response)
        }else{
            db.statesDao().insert(response)
        }

    }

    suspend fun insertOrUpdateCity(city: BzCity) {

        val response = db.citiesDao().getCity(city.city_id) ?: CitiesEntity()

        // Cities keep links to every ancestor level (state, concept, country), so each level can
        // be read without walking the chain.
        city.applyTo(response)
        response.city_id = city.city_id
        response.state_id = city.state_id
        response.concept_id = city.concept_id
        response.country_id = city.country_id

        if(response.id>0){
            db.citiesDao().update(response)
        }else{
            db.citiesDao().insert(response)
        }

    }

    suspend fun insertOrUpdateArea (area: BzArea) {

        val response = db.areasDao().getArea(area.area_id) ?: AreasEntity()
        // Areas store only their city as a parent link.
        area.applyTo(response)
        response.area_id=area.area_id
        response.city_id = area.city_id


        if(response.id>0){
            db.areasDao().update(response)
        }else{
            db.areasDao().insert(response)
        }

    }


    /**
     * Upserts one meta value keyed by the pair (spotId, metaKey). synced is stored as 1 or 0, and
     * every write stamps the current time in milliseconds.
     */
    suspend fun updateSpotMeta(spotId: String, metaKey: String, value: String?, synced:Boolean) {
        val SpotMeta = db.spotMetaDao().getSpotMeta(spotId, metaKey) ?: SpotMetaEntity()

        SpotMeta.spot_id  = spotId
        SpotMeta.meta_key = metaKey
        SpotMeta.meta_value=value
        SpotMeta.synced=if(synced) 1 else 0
        SpotMeta.sync_state_updated_time=System.currentTimeMillis()

        if(SpotMeta.id>0){
            db.spotMetaDao().update(SpotMeta)
        }else{
            db.spotMetaDao().insert(SpotMeta)
        }

    }

    /**
     * Stores the spot row without touching its meta, then records the saved flag as "1" with
     * synced=0. This differs from insertOrUpdateSpotDetail, which stores the flag as synced.
     */
    suspend fun saveSpot(spot: SpotWithMeta) {
        insertOrUpdateSpotDetail(spot, false)
        updateSpotMeta(spot.id, "spot_saved", "1", false)
    }

    /**
     * Only flips the saved flag to "0" and marks it unsynced. The spot row itself stays in the
     * database.
     */
    suspend fun unsaveSpot(spot: SpotsEntity) {
        updateSpotMeta(spot.id, "spot_saved", "0", false)
    }

    fun getSavedSpotCount(): LiveData<Int> {
        return db.spotMetaDao().getSavedSpotCount()
    }

    fun querySpotNote(spotId: String): LiveData<String?> {
        return db.spotMetaDao().querySpotNote(spotId)
    }

    suspend fun querySpotMeta(spotId: String): List<SpotMetaEntity>{
        return db.spotMetaDao().querySpotMeta(spotId)
    }

    suspend fun queryUnsyncedSpotMeta(): List<SpotMetaEntity> {
        return db.spotMetaDao().queryUnsyncedSpotMeta()
    }

    /**
     * Passes the spot, key and sync time to the DAO for the single meta row of that spot and key.
     */
    suspend fun markSpotMetaSynced(spotId: String, metaKey: String, lastSyncTime: Long) {
        db.spotMetaDao().markSpotMetaSynced(spotId, metaKey, lastSyncTime)
    }

    fun querySavedSpotIdsByIds(ids: Array<String>): List<SpotMetaEntity> {
        return db.spotMetaDao().querySavedSpotMetaByIds(ids)
    }


    fun querySpotsWithNotesByIds(ids: Array<String>): List<SpotMetaEntity> {
        return db.spotMetaDao().querySpotMetaWithNotesByIds(ids)
    }

    fun getSpot(spotId: String): SpotsEntity?{
        return db.spotsDao().getSpot(spotId)
    }


    suspend fun getCountry(id: String): CountriesEntity? {
        return db.countriesDao().getCountry(id)
    }

    suspend fun getConcept(id: String): ConceptsEntity? {
        return db.conceptsDao().getConcept(id)
    }

    suspend fun getState(id: String): StatesEntity? {
        return db.statesDao().getState(id)
    }

    suspend fun getCity(id: String): CitiesEntity? {
        return db.citiesDao().getCity(id)
    }

    suspend fun getArea(id: String): AreasEntity? {
        return db.areasDao().getArea(id)
    }

    /**
     * Uses the same gtype strings that queryGazetteer writes into suggestions. Any other value
     * gives null.
     */
    suspend fun getRegion(gtype: String, gid: String): RegionEntity? {
        return when(gtype){
            "country"->db.countriesDao().getCountry(gid)
            "concept"->db.conceptsDao().getConcept(gid)
            "state"->db.statesDao().getState(gid)
            "city"->db.citiesDao().getCity(gid)
            "area"->db.areasDao().getArea(gid)
            else -> null
        }
    }

    /**
     * Passes the bounds as northeast latitude/longitude followed by southwest latitude/longitude,
     * and pages 200 rows at a time.
     */
    fun savedSpotsInBounds(bounds: LatLngBounds): LiveData<PagedList<SpotWithMeta>>{

        val SpotDataSourceFactory = db.spotsDao().querySavedSpotsInBounds(
            bounds.northeast.latitude,
            bounds.northeast.longitude,
            bounds.southwest.latitude,
            bounds.southwest.longitude)



        return SpotDataSourceFactory.toLiveData(pageSize=200)
    }

    /**
     * The factory receives this repository along with every filter argument. Pages hold 30 spots.
     */
    override fun spotsInBounds(bounds: LatLngBounds?, zoom: Float, filters: Array<String>?, tag: String?, pinnedGooglePlace: SpotWithMeta?, savedOnly: Boolean, noteOnly: Boolean, distanceFrom: LatLng?, orderType: String): LiveData<PagedList<SpotWithMeta>> {
        val factory = SpotListDataSourceFactory(this, bounds, zoom, filters, tag, pinnedGooglePlace, savedOnly, noteOnly,distanceFrom, orderType)
        return factory.toLiveData(pageSize=30)
    }

    /**
     * Same as spotsInBounds, but the list is scoped to one region, chosen by gtype and gid,
     * instead of map bounds.
     */
    override fun spotsInRegion(gtype: String, gid: String, filters: Array<String>?, tag: String?, pinnedGooglePlace: SpotWithMeta?, distanceFrom: LatLng?, orderType: String): LiveData<PagedList<SpotWithMeta>> {
        val factory = SpotListInRegionDataSourceFactory(this, gtype, gid, filters, tag, pinnedGooglePlace, distanceFrom, orderType)
        return factory.toLiveData(pageSize=30)
    }

    /**
     * Returns a " AND (...)" clause with one ? per value and appends the bind values to args in
     * the same order. The caller must therefore pass args after any earlier placeholders are
     * already filled. For example, ["spot","transit"] gives " AND (spot_type = ? OR spot_type = ?
     * OR spot_type = ?)" with args [NORMAL, AIRPORT, TRANSIT]. Null or empty filters give "" and
     * leave args unchanged.
     */
    fun getCommonSelection(filters: Array<out String>?, args: ArrayList<Any>): String {
        val spotTypeOra = StringBuilder()

        if (filters?.isNotEmpty() == true) {
            spotTypeOra.append(" AND (")
            val filterLen = filters.size
            for(i in 0 until filterLen){
                if(i>0) spotTypeOra.append(" OR ")
                when (filters.get(i)) {
                    "spot" -> {
                        spotTypeOra.append("spot_type = ?")
                        args.add(SpotType.NORMAL.toString())
                    }
                    "transit" -> {
                        // Transit matches two spot types, so this one filter adds two placeholders
                        // and two args.
                        spotTypeOra.append("spot_type = ? OR spot_type = ?")
                        args.add(SpotType.AIRPORT.toString())
                        args.add(SpotType.TRANSIT.toString())
                    }
                    "restaurant" -> {
                        spotTypeOra.append("spot_type = ?")
                        args.add(SpotType.RESTAURANT.toString())
                    }
                    "hotel" -> {
                        spotTypeOra.append("spot_type = ?")
                        args.add(SpotType.HOTEL.toString())
                    }
                }
            }
            spotTypeOra.append(")")
        }
        return spotTypeOra.toString()
    }

    /**
     * Orders by the latitude-weighted squared distance only when orderByDistance is true and
     * distanceFrom is set. Otherwise it orders by ranking, highest first. A null distanceFrom
     * gives "ORDER BY ranking DESC".
     */
    fun getCommonOrderString(distanceFrom: LatLng?, orderByDistance: Boolean): String{
        val sortOrderName: String
        if(orderByDistance && distanceFrom!=null){
            val lngCorrection = cos(Math.toRadians(distanceFrom.latitude)).pow(2.0)
            // The coordinates and the factor are written into the SQL as literal numbers, not as
            // bind args. At latitude 0 the factor is 1, so the expression becomes a plain squared
            // degree distance.
            sortOrderName="((${distanceFrom.latitude} - spot_lat) * (${distanceFrom.latitude} - spot_lat) + (${distanceFrom.longitude} - spot_lng) * (${distanceFrom.longitude} - spot_lng) * $lngCorrection)"
        } else{
            sortOrderName="ranking DESC"
        }

        return "ORDER BY $sortOrderName"
    }

    /**
     * Suggestions page in groups of 10. The fixed suggestions array goes to the factory alongside
     * the text query.
     */
    override fun querySpotPredictions(query: String, suggestions: Array<SearchSugg>): LiveData<PagedList<SearchSugg>> {
        val queryFactory = SearchSuggDataSourceFactory(db, query, suggestions)
        return queryFactory.toLiveData(pageSize=10)
    }

}
