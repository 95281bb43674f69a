package com.valrotor.bbmap.repository.db

import androidx.paging.PageKeyedDataSource
import androidx.sqlite.db.SimpleSQLiteQuery

import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.spot.SpotHelper
import com.google.android.gms.maps.model.LatLng

class SpotListInRegionDataSource(private val repository: DbMapDataRepository, val gtype: String, val gid: String, val filters: Array<String>?, val tag: String?, val pinnedGooglePlace: SpotWithMeta?, val distanceFrom: LatLng?, val orderType: String)  : PageKeyedDataSource<Int, SpotWithMeta>() {

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, SpotWithMeta>){
        val result = spotsInRegion(params.requestedLoadSize, -1)
        if(pinnedGooglePlace != null){
            result.result = listOf(pinnedGooglePlace) + result.result
        }
        callback.onResult(result.result, null, result.nextCursor)
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, SpotWithMeta>) {
        // ignored, since we only ever append to our initial load
    }

    /**
     * Loads the page starting at the provided key; a negative key marks the end of the list.
     */
    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, SpotWithMeta>) {
        if(params.key < 0){
            return
        }
        val result = spotsInRegion(params.requestedLoadSize, params.key)
        callback.onResult(result.result, result.nextCursor)
    }

    inner class Listing(var result: List<SpotWithMeta>, val nextCursor: Int)

    /**
     * Loads one page of spots whose gtype-specific id column equals gid, using the same cursor
     * rules as the bounds listing.
     */
    fun spotsInRegion(pageSize: Int, cursor: Int): Listing {
        val queryString = StringBuilder("SELECT * FROM spots WHERE ")
        val argList = ArrayList<Any>()

        // 2. Restrict the query to the region of the given type and id
        when (gtype) {
            "area" -> queryString.append("area_id = ?")
            "city" -> queryString.append("city_id = ?")
            "concept" -> queryString.append("concept_id = ?")
            "country" -> queryString.append("country_id = ?")
            "state" -> queryString.append("state_id = ?")
        }
        /**
         * gid fills the single placeholder added by the gtype branch.
         */
        argList.add(gid)
        // 3. - filter if requested
        queryString.append(repository.getCommonSelection(filters, argList))
        // - sort by distance if requested
        val order = repository.getCommonOrderString(distanceFrom, orderType == "1")
        /**
         * pageSize + 1 rows are fetched so the extra row reveals whether another page exists.
         */
        queryString.append(String.format(" %s LIMIT %s %s", order,  pageSize + 1, if (cursor >= 0) "OFFSET $cursor" else ""))
        // 4. Execute query and fetch spots for the region
        val query = SimpleSQLiteQuery(queryString.toString(), argList.toTypedArray())
        val result = repository.db.spotsDao().querySpots(query)

        SpotHelper.populateSpotMeta(repository, result)

        // Calculate cursor
        val nCursor = -1
        val startCursor = if(cursor < 0) 0 else cursor
        /**
         * Example: cursor -1 and pageSize 20 gives start 0. If 21 rows come back the next cursor
         * is 20, otherwise it is -1.
         */
        val nextCursor = if(result.size > pageSize) startCursor + pageSize else nCursor // count + offset is next cursor length
        // The extra row only tells that another page exists; that page starts with it.
        return Listing(result.take(pageSize), nextCursor)
    }

}
