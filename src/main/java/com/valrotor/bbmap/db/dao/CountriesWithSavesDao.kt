/*
 * Pages offline map rows grouped into one row per country, sorted by country title.
 */
package com.valrotor.bbmap.db.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Query
import com.valrotor.bbmap.db.view.CountriesWithSavesView

/**
 * Data access object for getting countries with offline maps in the database
 */
@Dao
interface CountriesWithSavesDao {

    /**
     * The inner join drops maps whose parent_code matches no country_code; GROUP BY keeps one row
     * per parent, with its map columns taken from one map of that group.
     */
    @Query("SELECT o.*, o.skm_version AS available_skm_version, o.spots_version AS available_spots_version, countries.title AS country_title, countries.country_code, countries.country_id, countries.lat AS country_lat, countries.lng AS country_lng, countries.zoom AS country_zoom FROM offline_maps AS o JOIN countries ON countries.country_code = o.parent_code GROUP BY o.parent_code ORDER BY countries.title ASC")
    fun getAllCountriesWithSaves(): DataSource.Factory<Int, CountriesWithSavesView>

}
