/*
 * Holds one country row as immutable values: id, title, map center, zoom and counts.
 */
package com.valrotor.bbmap.db.view

data class CountriesWithSavesView(
    val _id: Long,
    val country_id: String,
    val title: String,
    val lat: Double,
    val lng: Double,
    val zoom: Float,
    val count: Int,
    val expanded: Int,
    val p: Int
)
