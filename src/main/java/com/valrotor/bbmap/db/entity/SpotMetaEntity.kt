/*
 * One meta value for a spot, unique for each spot_id and meta_key pair, with sync bookkeeping.
 */
package com.valrotor.bbmap.db.entity

import androidx.room.Entity
import androidx.room.Index

@Entity(tableName = "spot_meta", primaryKeys = ["id"], indices = [Index(value = ["spot_id", "meta_key"], unique = true)])
class SpotMetaEntity {

    companion object {
        const val META_KEY_NOTE = "spot_note"
        const val META_KEY_SAVED = "spot_saved"
    }

    var id: Int = 0
    var spot_id: String = ""
    var meta_key: String = ""
    var meta_value: String? = null
    /**
     * New rows count as synced unless the writer sets this to 0.
     */
    var synced: Int = 1
    var sync_state_updated_time: Long = 0

}
