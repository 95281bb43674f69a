/*
 * Room access to the areas table: whole-row writes and a lookup by the unique area_id string.
 */
package com.valrotor.bbmap.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.valrotor.bbmap.db.entity.AreasEntity

/**
 * Data access object for areas in the database
 */
@Dao
interface AreasDao {

    /**
     * REPLACE removes any row clashing on id or area_id before inserting.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: AreasEntity)

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(entity: AreasEntity)

    @Query("SELECT * FROM areas WHERE area_id = :id")
    suspend fun getArea(id: String): AreasEntity?

}
