package com.valrotor.bbmap.ui.maps

import android.graphics.Bitmap
import com.fenrovo.android.ui.BzMarkerOptions

/**
 * A marker on either map provider, made from the options it was added with. Equality is identity,
 * so markers can be used as map keys.
 */
class BBKZMarker(private val options: BzMarkerOptions) {
    /**
     * What the marker stands for (the spot); set by whoever adds it.
     */
    var tag: Any? = null

    /**
     * The same Bitmap instance as the options' icon.
     */
    val iconBitmap: Bitmap?
        get() = options.bitmap
}
