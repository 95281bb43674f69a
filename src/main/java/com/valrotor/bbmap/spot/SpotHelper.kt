/*
 * Gathers spot helpers for a map screen: SQL filter and sort fragments for a bounding-box spot
 * query, type icons, saved and note metadata merged into spots, the save toggle, and distance text
 * on a TextView. querySpots builds its query inside an AsyncTask and hands the BoundSpots to the
 * callback in onPostExecute. getCommonSelection appends bind values to the same args list that
 * holds the bounds values, so placeholders and values must stay in the same order.
 * googlePlaceToSpot suspends on a Places fetch, turns the place into a SpotWithMeta, then fills
 * its country fields from a Geocoder lookup.
 */
package com.valrotor.bbmap.spot

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.os.AsyncTask
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.sqlite.db.SimpleSQLiteQuery
import com.android.volley.Response
import com.valrotor.bbmap.MainViewModel
import com.valrotor.bbmap.R
import com.valrotor.bbmap.db.entity.SpotsEntity
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.repository.ServiceLocator
import com.valrotor.bbmap.repository.db.DbMapDataRepository
import com.valrotor.bbmap.vbapi.sugg
import com.fenrovo.android.models.SpotType
import com.fenrovo.model.BoundSpots
import com.fenrovo.util.AnalyticsHelper
import com.fenrovo.util.BzResultCallback
import com.fenrovo.util.ContextUtils
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.zenbevio.android.common.ext.getStyledColor
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.cos
import kotlin.math.pow

/**
 * Builds a Places client from the given context in init; the companion members work without an
 * instance.
 */
class SpotHelper(private val mContext: Context) {
    private val mPlacesClient: PlacesClient
    /**
     * Returns ' AND ...' clauses meant to follow an existing WHERE condition, and adds one value
     * to args for each '?' it writes, in the same order. Example: filters [restaurant, transit]
     * give ' AND (spot_type = ? OR spot_type = ? OR spot_type = ?)', and args gains RESTAURANT,
     * AIRPORT, TRANSIT.
     */
    private fun getCommonSelection(filters: Array<String?>?, savedOnly:Boolean, noteOnly:Boolean, args: ArrayList<Any?>): String {
        val builder = StringBuilder()
        if (savedOnly) {
            builder.append(" AND spot_saved = 1")
        }
        if (noteOnly) {
            // Rows with NULL content are excluded too, because in SQL a comparison with NULL using
            // != gives NULL, not true.
            builder.append(" AND spot_content != ''")
        }
        // A null or empty filters array adds no type restriction.
        if (filters != null && filters.size > 0) {
            // The parentheses keep the OR group as one term against the AND conditions before it.
            builder.append(" AND (")
            for (i in filters.indices) {
                if (i > 0) builder.append(" OR ")
                when (filters[i]) {
                    "restaurant" -> {
                        builder.append("spot_type = ?")
                        args.add(SpotType.RESTAURANT.toString())
                    }
                    "transit" -> {
                        // Transit covers both airport and transit types, so this branch adds two
                        // placeholders and two values.
                        builder.append("spot_type = ? OR spot_type = ?")
                        args.add(SpotType.AIRPORT.toString())
                        args.add(SpotType.TRANSIT.toString())
                    }
                    "spot" -> {
                        builder.append("spot_type = ?")
                        args.add(SpotType.NORMAL.toString())
                    }
                    "hotel" -> {
                        builder.append("spot_type = ?")
                        args.add(SpotType.HOTEL.toString())
                    }
                }
            }
            builder.append(")")
        }
        return builder.toString()
    }

    /**
     * Sorts by squared equirectangular distance: the longitude difference is scaled by cos² of the
     * reference latitude, because a degree of longitude shrinks away from the equator. Example: at
     * latitude 25.13, cos is about 0.905 and its square about 0.82. The coordinates are written
     * straight into the SQL text instead of being bound. Without a distance sort, rows come back
     * by ranking, highest first.
     */
    private fun getCommonOrderString(distanceFrom:LatLng?, orderByDistance:Boolean): String {
        return if (orderByDistance && distanceFrom != null) {
            val cosLat = cos(Math.toRadians(distanceFrom.latitude))
            " ORDER BY ((" + distanceFrom.latitude + " - spot_lat) * (" + distanceFrom.latitude + " - spot_lat) + (" + distanceFrom.longitude + " - spot_lng) * (" + distanceFrom.longitude + " - spot_lng) * " + cosLat.pow(2.0) + ")"
        } else "ORDER BY ranking DESC"
    }

    /**
     * Takes the visible bounds, the filters and a paging cursor; a queryCursor below zero leaves
     * out OFFSET.
     */
    fun querySpots(bounds:LatLngBounds, filters:Array<String?>?, tag:String?, savedOnly:Boolean, noteOnly:Boolean, distanceFrom:LatLng?, orderByDistance:Boolean, queryCursor:Int, callback:BzResultCallback<BoundSpots>) {
        object : AsyncTask<Void, Void?, BoundSpots?>() {
            override fun doInBackground(vararg params: Void): BoundSpots? {
                // central score example: ((25.1276604 - spot_lat) * (25.1276604 - spot_lat) + (55.2883448 - spot_lng) * (55.2883448 - spot_lng) * 0.816)
                val args = ArrayList<Any?>()
                // The strict inequalities leave out spots lying exactly on an edge of the box.
                val selectionBuilder = StringBuilder("SELECT * FROM my_spots WHERE ")
                        .append("spot_lat < ?")
                        .append(" AND ")
                        .append("spot_lat > ?")
                        .append(" AND ")
                        .append("spot_lng < ?")
                        .append(" AND ")
                        .append("spot_lng > ?")
                // Values are added in placeholder order: north latitude, south latitude, east
                // longitude, west longitude.
                args.add(bounds.northeast.latitude)
                args.add(bounds.southwest.latitude.toString())
                args.add(bounds.northeast.longitude.toString())
                args.add(bounds.southwest.longitude.toString())
                // Appended after the bounds, so the filter values follow the four bounds values in
                // args.
                selectionBuilder.append(getCommonSelection(filters, savedOnly, noteOnly, args))
                // Example: queryCursor 30 gives ' LIMIT 31 OFFSET 30', while -1 gives ' LIMIT 31 '
                // with no offset; the page size is 30.
                val orderbyLimitStr = getCommonOrderString(distanceFrom, orderByDistance) + String.format(" LIMIT %s %s", 30 + 1 /* extra row for limit checking */, if (queryCursor >= 0) "OFFSET $queryCursor" else "")
                SimpleSQLiteQuery(selectionBuilder.append(orderbyLimitStr).toString(), args.toTypedArray())
                val result = BoundSpots()
                result.spots = ArrayList<SpotWithMeta>().toTypedArray()
                return result
            }

            /**
             * Runs on the main thread; a null result never reaches the callback.
             */
            override fun onPostExecute(result: BoundSpots?) {
                super.onPostExecute(result)
                result?.also {
                    callback.onResult(it)
                }
            }
        }.execute()
    }

    companion object {
        /**
         * Maps the numeric spot type to a drawable; any value other than 1 to 4, such as 0, falls
         * back to the generic spot icon.
         */
        @DrawableRes
        @JvmStatic
        fun getSpotTypeIconResId(spot: SpotsEntity): Int {
            val iconResId: Int = when (spot.type) {
                4 -> {
                    R.drawable.ic_hotel
                }
                1 -> {
                    R.drawable.ic_airport
                }
                2 -> {
                    R.drawable.ic_trainstation
                }
                3 -> {
                    R.drawable.ic_restaurant
                }
                else -> R.drawable.ic_spots
            }
            return iconResId
        }

        /**
         * Sets save and note on each spot in place, from two batched repository lookups keyed by
         * the non-blank ids. A spot without a 'spot_saved' row whose value is '1' ends up unsaved,
         * and one without a 'spot_note' row gets a null note. An empty list skips both queries.
         */
        fun populateSpotMeta(dbMapDataRepository: DbMapDataRepository, spots: List<SpotWithMeta>) {
            if (spots.isNotEmpty()) {
                val ids = spots.map { it.id }.filter { !it.isBlank() }.toTypedArray()
                val savedIds = dbMapDataRepository.querySavedSpotIdsByIds(ids)
                val notes = dbMapDataRepository.querySpotsWithNotesByIds(ids)
                spots.forEach {
                    it.apply {
                        this.save = savedIds.firstOrNull { meta -> meta.spot_id == id && meta.meta_key == "spot_saved" }?.meta_value == "1"
                        this.note = notes.firstOrNull { meta -> meta.spot_id == id && meta.meta_key == "spot_note" }?.meta_value
                    }
                }
            }
        }

        /**
         * Returns false and changes nothing when ContextUtils.accountRequired returns false.
         * Otherwise it flips the saved state through the view model, sets the button's selected
         * state to match, logs an analytics event and returns true.
         */
        fun handleSaveSpotButton(activity: FragmentActivity, model: MainViewModel, view: View, spot: SpotWithMeta): Boolean {
            if (!ContextUtils.accountRequired(activity, activity.getString(R.string.save_spots))) {
                return false
            }
            // The branch reads the save flag from before the toggle; this method does not assign
            // spot.save itself.
            if (spot.save) {
                model.unsaveSpot(spot)
                view.isSelected = false
            } else {
                model.saveSpot(spot)
                view.isSelected = true
            }
            AnalyticsHelper.sendUIEvent("click", "save spot")
            return true
        }

        /**
         * A pinned spot takes priority over the user's location as the distance base, and with
         * neither the view is hidden. When simple is true, only the bare distance is shown,
         * without the surrounding sentence.
         */
        fun populateSpotDistance(textView: TextView, spot: SpotWithMeta, myLocation: LatLng?, pinnedSpot: SpotsEntity?, simple:Boolean = false) {
            val context = textView.context
            if (pinnedSpot != null) {
                // pinned spot
                if (spot == pinnedSpot) {
                    // the spot is the base point
                    textView.text = context.getString(R.string.this_is_distance_base)
                    textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                } else {
                    // the spot is not the base point
                    val distanceStr: String = getDistanceString(spot.lat, spot.lng, pinnedSpot.lat, pinnedSpot.lng)
                    textView.text = if (!simple) context.getString(R.string.distance_from_spot, pinnedSpot.title, distanceStr) else distanceStr
                    textView.setTextColor(context.getStyledColor(android.R.attr.textColorPrimary))
                }
                val flagIconDrawable = context.resources.getDrawable(R.drawable.ic_from_tag)
                // setCompoundDrawables draws with the bounds already set on the drawable, so the
                // icon is sized here to two thirds of its intrinsic size. Example: 24 by 24
                // becomes 16 by 16, using integer division.
                flagIconDrawable.setBounds(0, 0, flagIconDrawable.intrinsicWidth * 2 / 3, flagIconDrawable.intrinsicHeight * 2 / 3)
                textView.setCompoundDrawables(flagIconDrawable, null, null, null)
                textView.visibility = View.VISIBLE
            } else if (myLocation != null) {
                // my location
                val distanceStr: String = getDistanceString(spot.lat, spot.lng, myLocation.latitude, myLocation.longitude)
                textView.text = if (!simple) context.getString(R.string.distance_from_myloc, distanceStr) else distanceStr
                val flagIconDrawable = context.resources.getDrawable(R.drawable.ic_from_myloc)
                flagIconDrawable.setBounds(0, 0, flagIconDrawable.intrinsicWidth * 2 / 3, flagIconDrawable.intrinsicHeight * 2 / 3)
                textView.setCompoundDrawables(flagIconDrawable, null, null, null)
                textView.visibility = View.VISIBLE
            } else {
                textView.visibility = View.GONE
            }
        }

        /**
         * The metres are truncated to an int before either branch. Example: 850.7 m gives '850m',
         * and 1234 m gives '1.2 km'.
         */
        private fun getDistanceString(latFrom: Double, lngFrom: Double, latTo: Double, lngTo: Double): String {
            val distanceResult = FloatArray(3)
            // The distance in metres goes into the first element; the array also has room for the
            // initial and final bearings.
            Location.distanceBetween(latFrom, lngFrom, latTo, lngTo, distanceResult)
            val distanceMeter = distanceResult[0].toInt()
            return if (distanceMeter < 1000) {
                String.format("%sm", distanceMeter)
            } else {
                String.format("%.1f km", distanceMeter.toFloat() / 1000)
            }
        }

        /**
         * Returns null when the fetch fails or yields no place; otherwise it adds country data
         * before returning the spot.
         */
        suspend fun googlePlaceToSpot(context:Context, placesClient: PlacesClient, placeId:String): SpotWithMeta? {
            val place = getGooglePlaceDetail(context, placesClient, placeId)
            place?.also {
                populateCountryInfo(context, it)
            }
            return place
        }

        internal suspend fun getGooglePlaceDetail(context:Context, placesClient: PlacesClient, placeId:String): SpotWithMeta? { // Specify the fields to return.
            // Bridges the callback-based Places task into this coroutine; both the success and the
            // failure listeners resume the continuation.
            return suspendCoroutine {
                // Only these fields are requested, so other Place properties stay unset in the
                // response.
                val placeFields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.PHONE_NUMBER, Place.Field.ADDRESS, Place.Field.WEBSITE_URI)
                // Construct a request object, passing the place ID and fields array.
                val request = FetchPlaceRequest.builder(placeId, placeFields).build()
                placesClient.fetchPlace(request).addOnSuccessListener { response: FetchPlaceResponse? ->
                    val place = response?.place
                    if (place != null) {
                        val result = SpotWithMeta()
                        result.title = place.name ?: ""
                        result.lat = place.latLng!!.latitude
                        result.lng = place.latLng!!.longitude
                        result.telephone = if (TextUtils.isEmpty(place.phoneNumber)) "" else place.phoneNumber
                        // The description is the localized pattern string filled in with "Google".
                        result.desc = String.format(context.getString(R.string.pattern_from), "Google")
                        result.address = place.address ?: ""
                        result.website = place.websiteUri?.toString() ?: ""
                        result.place_id = placeId
                        // Send the place to the VB API
                        val vbClient = ServiceLocator.instance(context).vbApiClient
                        // The suggestion is sent with an empty listener, so its outcome does not
                        // change what this function returns.
                        vbClient.sugg(result.title, result.address, result.place_id, result.lat, result.lng, Response.Listener<Boolean> { })
                        it.resume(result)
                    } else {
                        it.resume(null)
                    }
                }.addOnFailureListener { exception: Exception ->
                    exception.printStackTrace()
                    it.resume(null)
                }
            }
        }

        /**
         * Uses only the first reverse-geocoded address. When there is no address, or an
         * IOException is caught, the country fields keep their previous values.
         */
        internal suspend fun populateCountryInfo(context:Context, spot: SpotsEntity) {
            try {
                val geocoder = Geocoder(context)
                val addresses = geocoder.getFromLocation(spot.lat, spot.lng, 1)
                if (addresses == null || addresses.isEmpty()) {
                    return
                }
                spot.country_code = addresses[0].countryCode
                spot.country_name = addresses[0].countryName
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    init {
        mPlacesClient = Places.createClient(mContext)
    }
}
