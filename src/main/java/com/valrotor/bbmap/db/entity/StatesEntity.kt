/*
 * Region entity keyed by state, with its country, concept and optional abbreviation.
 */
package com.valrotor.bbmap.db.entity

class StatesEntity : RegionEntity() {
    var id : Int = 0
    var state_id : String = ""
    var concept_id : String = ""
    var country_id : String = ""
    var abbreviation : String? = null
}
