package com.valrotor.bbmap.db.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * Entity class for area rows in the database
 */
@Entity(tableName = "areas", primaryKeys = ["id"], indices = [Index(value = ["area_id"], unique = true)])
class AreasEntity : RegionEntity() {

    /**
     * id is the primary key. area_id is the separate unique string key used for lookups.
     */
    var id: Int = 0
    var area_id: String = ""

    // parent
    var city_id: String = ""

}
