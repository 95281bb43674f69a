/*
 * Room access to the countries table: single and batch whole-row writes, lookups by country_id,
 * the list of shown countries, and an expanded flag set per country.
 */
package com.valrotor.bbmap.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.valrotor.bbmap.db.entity.CountriesEntity

/**
 * Data access object for countries in the database
 */
@Dao
interface CountriesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(countriesEntity: CountriesEntity)

    /**
     * The whole array goes in one Room call, and each clash on id or country_id replaces the old
     * row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCountries(array: Array<CountriesEntity>)

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(countriesEntity: CountriesEntity)

    @Query("SELECT * FROM countries WHERE shown = 1")
    fun getCountries(): List<CountriesEntity>

    @Query("SELECT * FROM countries WHERE country_id = :countryId")
    suspend fun getCountry(countryId: String): CountriesEntity?

    @Query("UPDATE countries SET expanded = :expand WHERE country_id = :countryId")
    fun expandCountry(countryId: String, expand: Int)

}
