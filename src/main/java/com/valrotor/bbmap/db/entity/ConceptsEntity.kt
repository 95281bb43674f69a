package com.valrotor.bbmap.db.entity

import androidx.room.Entity
import androidx.room.Index

/**
 * Entity class for concept rows in the database
 */
@Entity(tableName = "concepts", primaryKeys = ["id"],
    indices = [Index(value = ["concept_id"], unique = true)])
class ConceptsEntity : RegionEntity() {

    /**
     * id is the primary key. concept_id is the unique string key used for lookups.
     */
    var id: Int = 0
    var concept_id: String = ""

    // parent
    var country_id: String = ""

}
