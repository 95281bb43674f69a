/*
 * Room access to the concepts table, with lookups by the unique concept_id string.
 */
package com.valrotor.bbmap.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.valrotor.bbmap.db.entity.ConceptsEntity

/**
 * Data access object for concepts in the database
 */
@Dao
interface ConceptsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: ConceptsEntity)

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(entity: ConceptsEntity)

    /**
     * concept_id is unique, so at most one row matches; the result is null when that concept is
     * absent.
     */
    @Query("SELECT * FROM concepts WHERE concept_id = :id LIMIT 1")
    suspend fun getConcept(id: String): ConceptsEntity?

}
