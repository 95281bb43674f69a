/*
 * Builds marker options for spots, choosing an icon by spot type and saved state. Each drawable is
 * rendered to a bitmap at most once per generator instance. getIconMarkerOptions calls
 * getMarkerIcon, which checks the matching cache field, fills it through createMarkerIcon when it
 * is null, and returns it. The ten cache fields persist across calls and are never cleared, so
 * reusing one instance avoids drawing the same icon again.
 */
package com.fenrovo.android.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas

import androidx.annotation.DrawableRes

import com.fenrovo.android.R

class SpotIconGenerator(val context: Context) {

    /**
     * These are lazily filled caches, one for each type and saved-state pair. Each stays null
     * until its icon is first requested.
     */
    private var spotSaved: Bitmap? = null
    private var restaurantSaved: Bitmap? = null
    private var transitSaved: Bitmap? = null
    private var airportSaved: Bitmap? = null
    private var hotelSaved: Bitmap? = null
    private var spot: Bitmap? = null
    private var restaurant: Bitmap? = null
    private var transit: Bitmap? = null
    private var airport: Bitmap? = null
    private var hotel: Bitmap? = null

    fun getIconMarkerOptions(spotType : Int, saved : Boolean) : BzMarkerOptions {
        var markerBitmap = getMarkerIcon(spotType, saved)
        // An anchor of 0.5, 0.5 puts the bitmap's center on the marker position.
        return BzMarkerOptions().icon(markerBitmap).anchor(0.5F, 0.5F)
    }

    /**
     * Types 1 to 4 pick the airport, train, hotel and restaurant drawables. Any other value,
     * including 0 or a negative number, falls through to the generic spot icon, with saved
     * choosing the saved variant.
     */
    private fun getMarkerIcon(spotType : Int, saved : Boolean) : Bitmap {
        // This starting value may be null, but every branch below overwrites it.
        var markerBitmap = spot
        if (spotType == 1) {
            if (saved) {
                if (airportSaved == null) {
                    airportSaved = createMarkerIcon(R.drawable.ic_marker_airport_saved)
                }
                markerBitmap = airportSaved
            } else {
                if (airport == null) {
                    airport = createMarkerIcon(R.drawable.ic_marker_airport)
                }
                markerBitmap = airport
            }
        } else if (spotType == 2) {
            if (saved) {
                if (transitSaved == null) {
                    transitSaved = createMarkerIcon(R.drawable.ic_marker_train_saved)
                }
                markerBitmap = transitSaved
            } else {
                if (transit == null) {
                    transit = createMarkerIcon(R.drawable.ic_marker_train)
                }
                markerBitmap = transit
            }
        } else if (spotType == 4) {
            if (saved) {
                if (hotelSaved == null) {
                    hotelSaved = createMarkerIcon(R.drawable.ic_marker_hotel_saved)
                }
                markerBitmap = hotelSaved
            } else {
                if (hotel == null) {
                    hotel = createMarkerIcon(R.drawable.ic_marker_hotel)
                }
                markerBitmap = hotel
            }
        } else if (spotType ==3) {
            if (saved) {
                if (restaurantSaved == null) {
                    restaurantSaved = createMarkerIcon(R.drawable.ic_marker_restaurant_saved)
                }
                markerBitmap = restaurantSaved
            } else {
                if (restaurant == null) {
                    restaurant = createMarkerIcon(R.drawable.ic_marker_restaurant)
                }
                markerBitmap = restaurant
            }
        } else if (saved) {
            if (spotSaved == null) {
                spotSaved = createMarkerIcon(R.drawable.ic_marker_spot_saved)
            }
            markerBitmap = spotSaved
        } else {
            if (spot == null) {
                spot = createMarkerIcon(R.drawable.ic_marker_spot)
            }
            markerBitmap = spot
        }
        // Every branch assigns a cached or newly created non-null bitmap, so this assertion holds.
        return markerBitmap!!
    }

    /**
     * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap. Bitmap.createBitmap
     * throws if the drawable reports no positive intrinsic width or height.
     */
    private fun createMarkerIcon(@DrawableRes resId: Int): Bitmap {
        val drawable = context.resources.getDrawable(resId)
        val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // A drawable paints only within its bounds, so the bounds must be set before draw. Here
        // they cover the whole bitmap.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
