/*
 * Room access to the offline_maps table, where each row is found by its unique code and has a
 * state plus separate size, state and version columns for map, spots and thumbnail data. Each
 * single-column UPDATE returns the number of rows it changed, so 0 means no row had that code.
 * Proximity queries keep rows within fudge degrees of a point and sort them by a 3959-scaled
 * great-circle distance.
 */
package com.valrotor.bbmap.db.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SimpleSQLiteQuery
import com.valrotor.bbmap.db.entity.OfflineMapEntity

/**
 * Data access object for offline maps in the database
 */
@Dao
interface OfflineMapsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(offlineMapEntity: OfflineMapEntity)

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(offlineMapEntity: OfflineMapEntity)

    @RawQuery(observedEntities = [OfflineMapEntity::class])
    fun update(sql: SimpleSQLiteQuery): Int

    @Query("SELECT * FROM offline_maps WHERE code = :code LIMIT 1")
    suspend fun getOfflineMap(code: String): OfflineMapEntity?

    @Query("""SELECT *, (3959 * acos (
      cos ( radians(:lat) )
      * cos( radians( offline_maps.lat ) )
      * cos( radians( offline_maps.lng ) - radians(:lng) )
      + sin ( radians(:lat) )
      * sin( radians( offline_maps.lat ) )
    )) AS distance FROM offline_maps WHERE spots_dl_version != '' AND state = 1 AND lat >= :lat - :fudge AND lat <= :lat + :fudge AND lng >= :lng - :fudge AND lng <= :lng + :fudge ORDER BY distance ASC""")
    /**
     * spots_dl_version != '' also drops NULL versions, because a comparison with NULL is never
     * true; together with state = 1 it returns matching rows, nearest first, as pages.
     */
    fun getNearestOfflineMaps(lat: Double, lng: Double, fudge: Double): DataSource.Factory<Int, OfflineMapEntity>

    @Query("""SELECT *, (3959 * acos (
      cos ( radians(:lat) )
      * cos( radians( offline_maps.lat ) )
      * cos( radians( offline_maps.lng ) - radians(:lng) )
      + sin ( radians(:lat) )
      * sin( radians( offline_maps.lat ) )
    )) AS distance FROM offline_maps WHERE spots_dl_version != '' AND spots_state = 2 AND state = 1 AND lat >= :lat - :fudge AND lat <= :lat + :fudge AND lng >= :lng - :fudge AND lng <= :lng + :fudge ORDER BY distance ASC LIMIT 1""")
    /**
     * Uses the same filters plus spots_state = 2, and LIMIT 1 reads only the nearest row; the
     * result is null when no row falls in the box.
     */
    suspend fun getNearestOfflineMap(lat: Double, lng: Double, fudge: Double): OfflineMapEntity?

    @Query("SELECT * FROM offline_maps WHERE state > 2 ORDER BY title ASC")
    fun getUsedOfflineMaps(): DataSource.Factory<Int, OfflineMapEntity>

    /**
     * Sets spots_state to 2 on every row whose spots_state is not 0 and returns how many rows
     * changed; rows at 0 are left as they are.
     */
    @Query("UPDATE offline_maps SET spots_state = 2 WHERE spots_state != 0")
    suspend fun redownloadOfflineMapSpots(): Int

    @Query("UPDATE offline_maps SET state = :state WHERE code = :code")
    fun updateOfflineMapState(code: String, state: Int): Int

    @Query("UPDATE offline_maps SET skm_dl_size = :size WHERE code = :code")
    fun updateSkMapDownloadedSize(code: String, size: Long): Int

    @Query("UPDATE offline_maps SET spots_dl_size = :size WHERE code = :code")
    fun updateSpotsDownloadedSize(code: String, size: Long): Int

    @Query("UPDATE offline_maps SET thumb_dl_size = :size WHERE code = :code")
    fun updateThumbsDownloadedSize(code: String, size: Long): Int

    @Query("UPDATE offline_maps SET spots_state = 2 WHERE code = :code")
    fun startDownloadOfflineMap(code: String): Int

    /**
     * Only spots_state is reset to 0; the row and all its other columns stay.
     */
    @Query("UPDATE offline_maps SET spots_state = 0 WHERE code = :code")
    fun deleteOfflineMap(code: String): Int

    @Query("SELECT * FROM offline_maps WHERE state = 1 ORDER BY code ASC")
    fun getQueuedOfflineMaps(): List<OfflineMapEntity>

}
