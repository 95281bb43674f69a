/*
 * Region with a title, coordinates, zoom and display flag that copies itself onto a RegionEntity;
 * toContentValues returns an empty ContentValues.
 */
package com.fenrovo.model

import android.content.ContentValues

import com.valrotor.bbmap.db.entity.RegionEntity

open class BzRegion : BzModel() {
    var title: String = ""
    var lat: Double = 0.toDouble()
    var lng: Double = 0.toDouble()
    var zoom: Float = 0.toFloat()
    var is_display: Boolean = false

    override fun toContentValues(): ContentValues {
        return ContentValues()
    }

    fun applyTo(entity: RegionEntity) {
        entity.title = title
        entity.lat = lat
        entity.lng = lng
        entity.zoom = zoom
        // The entity stores shown as an Int, so true becomes 1 and false 0.
        entity.shown = if (is_display) 1 else 0
    }
}
