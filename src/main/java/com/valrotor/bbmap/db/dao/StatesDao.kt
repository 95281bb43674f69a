/*
 * Room access to the states table: whole-row writes and a lookup by the unique state_id string.
 */
package com.valrotor.bbmap.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.valrotor.bbmap.db.entity.StatesEntity

/**
 * Data access object for states in the database
 */
@Dao
interface StatesDao {

    /**
     * REPLACE removes any row clashing on id or state_id before inserting.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: StatesEntity)

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(entity: StatesEntity)

    @Query("SELECT * FROM states WHERE state_id = :id")
    suspend fun getState(id: String): StatesEntity?

}
