package com.valrotor.bbmap.db.entity

/**
 * Base class for all region entities
 */
abstract class RegionEntity {

    var lat: Double = 0.0
    var lng: Double = 0.0
    /**
     * Queries treat shown = 1 as visible.
     */
    var shown: Int = 0
    var title = ""
    var zoom: Float = 0f

}
