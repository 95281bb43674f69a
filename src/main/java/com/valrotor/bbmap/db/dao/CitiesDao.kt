/*
 * Room access to the cities table, with lookup by the unique city_id and a search for the nearest
 * shown city around a point.
 */
package com.valrotor.bbmap.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.valrotor.bbmap.db.entity.CitiesEntity

/**
 * Data access object for cities in the database
 */
@Dao
interface CitiesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: CitiesEntity)

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(entity: CitiesEntity)

    @Query("SELECT * FROM cities WHERE city_id = :id")
    suspend fun getCity(id: String): CitiesEntity?

    @Query("""SELECT *, (3959 * acos (
      cos ( radians(:lat) )
      * cos( radians( cities.lat ) )
      * cos( radians( cities.lng ) - radians(:lng) )
      + sin ( radians(:lat) )
      * sin( radians( cities.lat ) )
    )) AS distance FROM cities WHERE shown = 1 AND lat >= :lat - :fudge AND lat <= :lat + :fudge AND lng >= :lng - :fudge AND lng <= :lng + :fudge ORDER BY distance ASC""")
    /**
     * Keeps shown rows within fudge degrees of the point (lat 40 with fudge 0.5 keeps 39.5 to
     * 40.5), then sorts them by the 3959-scaled great-circle distance; Room returns the first row,
     * or null if none.
     */
    suspend fun getNearestCity(lat: Double, lng: Double, fudge: Double): CitiesEntity?

}
