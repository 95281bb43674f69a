/*
 * Room access to spot_meta, where each row holds one meta_key value for a spot plus a synced flag.
 * Unsynced rows are read with queryUnsyncedSpotMeta, and each is then marked with
 * markSpotMetaSynced, passing the sync_state_updated_time it was read with. LiveData queries emit
 * again when the table changes.
 */
package com.valrotor.bbmap.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.valrotor.bbmap.db.entity.SpotMetaEntity

/**
 * Data access object for spot meta in the database
 */
@Dao
interface SpotMetaDao {

    /**
     * The unique (spot_id, meta_key) index makes REPLACE overwrite the existing value for that
     * pair.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(spot: SpotMetaEntity)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun update(spot: SpotMetaEntity)

    @Query("SELECT * FROM spot_meta WHERE spot_id = :spotId")
    suspend fun querySpotMeta(spotId: String): List<SpotMetaEntity>

    /**
     * Because of that same index, at most one row matches; the result is null when the key was
     * never set.
     */
    @Query("SELECT * FROM spot_meta WHERE spot_id = :spotId AND meta_key = :metaKey")
    suspend fun getSpotMeta(spotId: String, metaKey: String): SpotMetaEntity?

    @Query("SELECT * FROM spot_meta WHERE synced = 0")
    suspend fun queryUnsyncedSpotMeta(): List<SpotMetaEntity>

    /**
     * The time guard marks the row only if it has not changed since lastSyncTime was read from it;
     * a row edited meanwhile matches nothing, returns 0 and stays unsynced.
     */
    @Query("UPDATE spot_meta SET synced = 1, sync_state_updated_time = :lastSyncTime WHERE spot_id = :spotId AND meta_key = :metaKey AND sync_state_updated_time = :lastSyncTime")
    suspend fun markSpotMetaSynced(spotId: String, metaKey: String, lastSyncTime: Long): Int

    /**
     * The key constant is spliced into the SQL text, and Room expands ids into one bind argument
     * per element.
     */
    @Query("SELECT * FROM spot_meta WHERE spot_id IN (:ids) AND meta_key = '${SpotMetaEntity.META_KEY_SAVED}'")
    fun querySavedSpotMetaByIds(ids: Array<String>): List<SpotMetaEntity>

    @Query("SELECT * FROM spot_meta WHERE spot_id IN (:ids) AND meta_key = '${SpotMetaEntity.META_KEY_NOTE}'")
    fun querySpotMetaWithNotesByIds(ids: Array<String>): List<SpotMetaEntity>

    @Query("SELECT meta_value FROM spot_meta WHERE spot_id = :spotId AND meta_key = '${SpotMetaEntity.META_KEY_NOTE}'")
    fun querySpotNote(spotId: String): LiveData<String?>

    /**
     * meta_value is text, so the 1 is compared as '1' under SQLite affinity rules; rows with an
     * empty spot_id are not counted.
     */
    @Query("SELECT COUNT(spot_id) FROM spot_meta WHERE spot_id != '' AND meta_key = '${SpotMetaEntity.META_KEY_SAVED}' AND meta_value == 1")
    fun getSavedSpotCount(): LiveData<Int>

    @Query("DELETE FROM spot_meta")
    suspend fun clearData()

}
