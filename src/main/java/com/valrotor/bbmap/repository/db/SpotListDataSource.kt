package com.valrotor.bbmap.repository.db

import androidx.paging.PageKeyedDataSource
import androidx.sqlite.db.SimpleSQLiteQuery

import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.spot.SpotHelper
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class SpotListDataSource(private val repository: DbMapDataRepository, val bounds: LatLngBounds?, val zoom: Float, val filters: Array<String>?, val tag: String?, val pinnedGooglePlace: SpotWithMeta?, val savedOnly: Boolean, val noteOnly: Boolean, val distanceFrom: LatLng?, val orderType: String)  : PageKeyedDataSource<Int, SpotWithMeta>() {

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, SpotWithMeta>){
        // A cursor of -1 means no OFFSET, so the first page starts at row 0.
        val result = spotsInBounds(params.requestedLoadSize, -1)
        // The pinned place is added only to the first page and does not count toward pageSize or
        // the cursor.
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
        // A next key of -1 means the previous page found no extra row, so nothing more is loaded.
        if(params.key < 0){
            return
        }
        val result = spotsInBounds(params.requestedLoadSize, params.key)
        callback.onResult(result.result, result.nextCursor)
    }

    inner class Listing(var result: List<SpotWithMeta>, val nextCursor: Int)

    private fun spotsInBounds(pageSize: Int, cursor: Int): Listing {
        // Build a query to find spots for current map bounds.
        // 1. Default query selects all spots
        var queryString = StringBuilder("SELECT * FROM spots s ")
        /**
         * Only one join is applied, and savedOnly wins over noteOnly.
         */
        if(savedOnly) { // - Join spot_meta if map is filtered with saved spots set
            queryString.append("INNER JOIN spot_meta m ON s.spot_id = m.spot_id AND m.meta_key = \"spot_saved\" AND m.meta_value = 1")
        }else if(noteOnly){ // Join spot_meta if map is filtered with spots having notes
            queryString.append("INNER JOIN spot_meta m ON s.spot_id = m.spot_id AND m.meta_key = \"spot_note\" AND m.meta_value IS NOT NULL")
        }
        /**
         * The bounds are exclusive. The four placeholders take NE lat, SW lat, NE lng, SW lng in
         * that order. With the all-zero fallback bounds no row can match.
         */
        queryString.append(" WHERE spot_lat < ? AND spot_lat > ? AND spot_lng < ? AND spot_lng > ? ")
        val argList = ArrayList<Any>()
        // 2. Map query bounds based on current map bounds, falling back to empty bounds when none are set
        var queryBounds = bounds
        if(queryBounds == null){
            queryBounds = LatLngBounds(LatLng(0.0, 0.0), LatLng(0.0, 0.0))
        }
        argList.add(queryBounds.northeast.latitude)
        argList.add(queryBounds.southwest.latitude.toString())
        argList.add(queryBounds.northeast.longitude.toString())
        argList.add(queryBounds.southwest.longitude.toString())
        // 3. - filter if requested
        queryString.append(repository.getCommonSelection(filters, argList))
        // - sort by distance if requested
        val order = repository.getCommonOrderString(distanceFrom, orderType == "1")
        /**
         * One row beyond pageSize is fetched to tell whether another page exists. With pageSize 20
         * and cursor 40 this appends "LIMIT 21 OFFSET 40".
         */
        queryString.append(String.format(" %s LIMIT %s %s", order,  pageSize + 1, if (cursor >= 0) "OFFSET $cursor" else ""))
        // 4. Execute query and fetch marker spots for map
        val query = SimpleSQLiteQuery(queryString.toString(), argList.toTypedArray())
        val spots = repository.db.spotsDao().querySpots(query)

        var result: MutableList<SpotWithMeta>
        var spotsRef = ArrayList<SpotWithMeta>()
        for (spot in spots){
            // Do not add the tag spot to list
            // Add the tag spot at beginning of the list separately
            if(spot.id != tag){
                spotsRef.add(spot)
            }
        }

        val tagSpots = ArrayList<SpotWithMeta>()
        // Only the first page carries the tag spot.
        if(tag != null && cursor < 0) {
            val tSpot = repository.db.spotsDao().getSpot(tag)
            if (tSpot != null) {
                tagSpots.add(tSpot)
            }
        }
        /**
         * The tag spot comes first, followed by the query rows in their query order.
         */
        // The extra row fetched to detect a next page starts that page, so it is not listed here.
        tagSpots.addAll(spotsRef.take(pageSize))
        result = tagSpots
        SpotHelper.populateSpotMeta(repository, result)

        // Calculate cursor
        var nCursor = -1
        val startCursor = if(cursor < 0) 0 else cursor
        /**
         * All fetched rows are counted, including a removed tag spot. More than pageSize of them
         * means another page exists. With cursor 40 and pageSize 20 the next cursor is 60.
         */
        if(spots.size > pageSize){ // Set next cursor only when there is more data
            nCursor = startCursor + pageSize + (spots.size - spotsRef.size) // count + offset is next cursor length
        }
        return Listing(result, nCursor)
    }
}
