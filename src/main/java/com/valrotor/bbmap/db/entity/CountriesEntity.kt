package com.valrotor.bbmap.db.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * Entity class for country rows in the database
 */
@Entity(tableName = "countries", primaryKeys = ["id"],
    indices = [Index(value = ["country_id"], unique = true)])
class CountriesEntity : RegionEntity() {

    var id: Int = 0
    /**
     * offline_maps.parent_code is joined against this column.
     */
    var country_code: String = ""
    var country_id: String = ""
    /**
     * Written as an Int flag through CountriesDao.expandCountry.
     */
    var expanded: Int = 0

}
