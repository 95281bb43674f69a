/*
 * Room access to spots, mostly joined with their saved meta row to list saved spots by country or
 * within map bounds. Both saved-spot queries keep only saved rows that are synced, newest sync
 * time first, and return pages through DataSource factories.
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
import com.valrotor.bbmap.db.entity.SpotMetaEntity
import com.valrotor.bbmap.db.entity.SpotsEntity
import com.valrotor.bbmap.db.view.SpotWithMeta

/**
 * Data access object for spots in the database
 */
@Dao
interface SpotsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(spot: SpotsEntity)

    @Update(onConflict = OnConflictStrategy.IGNORE)
    suspend fun update(spot: SpotsEntity)

    /**
     * The inner join drops spots that have no matching meta row.
     */
    @Query("SELECT spots_meta.*, spots.cover_photo, spots.cover_photo_thumb, spots.cover_photo_thumb_csum, spots.cover_photo_thumb_id, spots.lat, spots.lng, spots.nearest_city_name, spots.title FROM spots JOIN spots_meta ON spots.spot_id = spots_meta.spot_id WHERE spots_meta.meta_key = '${SpotMetaEntity.META_KEY_SAVED}' AND spots_meta.synced = 1 AND spots.country_id = :countryId ORDER BY spots_meta.sync_state_updated_time DESC")
    fun getSavedSpotsInCountry(countryId: String): DataSource.Factory<Int, SpotWithMeta>

    /**
     * The result is null when no spot has this id.
     */
    @Query("SELECT * FROM spots WHERE spot_id = :spotId")
    fun getSpot(spotId: String): SpotWithMeta?

    @RawQuery(observedEntities = [SpotsEntity::class])
    fun querySpots(sql: SimpleSQLiteQuery): List<SpotWithMeta>

    /**
     * The box is strict on all four sides: with ne (10, 20) and sw (0, 0), a spot at lat 5, lng 5
     * is kept but one at lat 10 is not.
     */
    @Query("SELECT spots_meta.*, spots.cover_photo, spots.cover_photo_thumb, spots.cover_photo_thumb_csum, spots.cover_photo_thumb_id, spots.lat, spots.lng, spots.nearest_city_name, spots.title FROM spots JOIN spots_meta ON spots_meta.spot_id = spots.spot_id WHERE spots.lat < :neLat AND spots.lng < :neLng AND spots.lat > :swLat AND spots.lng > :swLng AND spots_meta.meta_key = '${SpotMetaEntity.META_KEY_SAVED}' AND spots_meta.synced = 1 ORDER BY spots_meta.sync_state_updated_time DESC")
    fun querySavedSpotsInBounds(neLat: Double, neLng: Double, swLat: Double, swLng: Double): DataSource.Factory<Int, SpotWithMeta>

}
