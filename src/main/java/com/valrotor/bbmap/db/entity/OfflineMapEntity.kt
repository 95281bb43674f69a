/*
 * Holds one offline_maps row: its place, bounds and code, plus an available version and size and a
 * downloaded version, size and path for each of map, spots and thumbnail data. The derived totals,
 * the update check and the size label are lazy, so each is computed on first read and kept even if
 * the fields change later.
 */
package com.valrotor.bbmap.db.entity

import android.content.Context
import android.text.TextUtils
import androidx.room.Entity
import androidx.room.Index
import java.text.DecimalFormat

/**
 * Entity class for offline map rows in the database
 */
@Entity(tableName = "offline_maps", primaryKeys = ["id"],
    indices = [Index(value = ["code"], unique = true)])
class OfflineMapEntity {

    var id: Int = 0
    var zoom: Float = 0f
    var lat: Double = 0.0
    var lng: Double = 0.0
    var lat_max: Double = 0.0
    var lat_min: Double = 0.0
    var lng_max: Double = 0.0
    var lng_min: Double = 0.0

    var code = ""
    var gid = ""
    var gtype = ""
    var title = ""
    var subtitle: String? = null

    var parent_code = ""

    var level: Int = 0
    var state: Int = 0

    // map versions info
    var skm_version: String? = null
    var skm_size: Long = 0
    var skm_state: Int = 0
    var skm_dl_size: Long = 0
    var skm_dl_version: String? = null
    var skm_dl_path: String? = null

    // spots versions info
    var spots_version: String? = null
    var spots_size: Long = 0
    var spots_state: Int = 0
    var spots_dl_size: Long = 0
    var spots_dl_version: String? = null
    var spots_dl_path: String? = null

    // photo versions info
    var thumb_version: String? = null
    var thumb_size: Long = 0
    var thumb_state: Int = 0
    var thumb_dl_size: Long = 0
    var thumb_dl_version: String? = null
    var thumb_dl_path: String? = null

    val total_size by lazy { skm_size + spots_size + thumb_size }
    val total_downloaded_size by lazy { skm_dl_size + spots_dl_size + thumb_dl_size }
    /**
     * True when any part has a non-empty available version that differs from its downloaded one,
     * for example spots_version "5" with spots_dl_version null.
     */
    val hasUpdate by lazy {
        (!TextUtils.isEmpty(skm_version) && skm_version != skm_dl_version)
        || (!TextUtils.isEmpty(spots_version) && spots_version != spots_dl_version)
        || (!TextUtils.isEmpty(thumb_version) && thumb_version != thumb_dl_version)
    }
    /**
     * Uses decimal units with up to two decimals: 1,500,000 bytes is over 1,000,000 and gives
     * 1.5MB, while exactly 1,000,000 falls through to 1000KB.
     */
    val sizeText by lazy {
        val size = total_size.toFloat()
        val format = DecimalFormat("#.##")
        if (size > 1000000000) format.format((size / 1000 / 1000).toDouble() / 1000) + "GB"
        else if (size > 1000000) format.format((size / 1000).toDouble() / 1000) + "MB"
        else format.format(size.toDouble() / 1000) + "KB"
    }

    fun isDonationNeeded(context: Context): Boolean {
        return false
    }
}
