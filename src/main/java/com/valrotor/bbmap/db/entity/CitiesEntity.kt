package com.valrotor.bbmap.db.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * Entity class for city rows in the database
 */
@Entity(tableName = "cities", primaryKeys = ["id"], indices = [Index(value = ["city_id"], unique = true)])
class CitiesEntity : RegionEntity() {

    /**
     * id is the primary key. city_id is the unique string key that the DAO queries use.
     */
    var id: Int = 0
    var city_id: String = ""

    // parent
    var state_id: String = ""
    var concept_id: String = ""
    var country_id: String = ""

}
