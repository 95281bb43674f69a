/*
 * Holds map marker settings that are set through chained setters. Each setter stores its arguments
 * in the matching public field and returns the same instance, so calls can be strung together.
 */
package com.fenrovo.android.ui

import android.graphics.Bitmap

import com.google.android.gms.maps.model.LatLng

class BzMarkerOptions {

    var position: LatLng? = null

    var bitmap: Bitmap? = null

    var iconResId: Int = 0

    var anchorH = 0f
    var anchorV = 0f

    var offsetX = 0f
    var offsetY = 0f

    var zIndex = 0f

    fun position(position: LatLng?): BzMarkerOptions {
        this.position = position
        return this
    }

    fun icon(bitmap: Bitmap?): BzMarkerOptions {
        this.bitmap = bitmap
        return this
    }

    /**
     * Stores the resource id in a field separate from the bitmap, so setting one leaves the other
     * unchanged.
     */
    fun icon(resId: Int): BzMarkerOptions {
        this.iconResId = resId
        return this
    }

    fun anchor(h: Float, v: Float): BzMarkerOptions {
        anchorH = h
        anchorV = v
        return this
    }

    fun offset(x: Float, y: Float): BzMarkerOptions {
        offsetX = x
        offsetY = y
        return this
    }

    fun zIndex(zIndex: Float): BzMarkerOptions {
        this.zIndex = zIndex
        return this
    }

}
