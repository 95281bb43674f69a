/*
 * Extends Spot with address, phone, website, country and region ids, gazetteer predictions,
 * ranking, timestamps and search results. Its Parcel form appends address through area_id, plus
 * desc, after Spot's fields, so desc survives parceling here even though Spot alone drops it.
 * gazetteer, ranking, the timestamps, the photo fields, hcurl, opening and bzsearch are not
 * parceled. decodeHtml extends Spot's cleanup to the address and to every thread summary in
 * bzsearch.
 */
package com.fenrovo.model

import android.os.Parcel
import android.os.Parcelable

import com.valrotor.bbmap.db.entity.SpotsEntity

import java.io.File

class SpotDetail : Spot {
    var address: String? = null
    var telephone: String? = null
    var website: String? = null
    var websiteshort: String? = null
    var opening: String? = null
    var morephotos: String? = null
    var hcurl: String? = null
    var photofn: String? = null
    var photoref: String? = null
    var country_code: String? = null
    var country_name: String? = null
    var country_id: String? = null
    var concept_id: String? = null
    var state_id: String? = null
    var city_id: String? = null
    var area_id: String? = null
    var gazetteer: Array<SpotPrediction>? = null
    var ranking: Double = 0.0
    var save_updated: Long = 0
    var sync_time: Long = 0
    var bzsearch: BzSearchResult? = null

    constructor() {}

    /**
     * super(in) must run first: it reads Spot's fields and leaves the stream at address, and the
     * reads here follow writeToParcel's order.
     */
    constructor(`in`: Parcel) : super(`in`) {
        address = `in`.readString()
        telephone = `in`.readString()
        website = `in`.readString()
        websiteshort = `in`.readString()
        country_code = `in`.readString()
        country_name = `in`.readString()
        country_id = `in`.readString()
        concept_id = `in`.readString()
        state_id = `in`.readString()
        city_id = `in`.readString()
        area_id = `in`.readString()
        desc = `in`.readString()
    }


    fun applyTo(entity: SpotsEntity, thumbsDir: File? = null) {
    }

    /**
     * If bzsearch is null, the per-thread step is skipped; otherwise each summary decodes its own
     * text.
     */
    override fun decodeHtml() {
        super.decodeHtml()
        address = decodeHtmlAttr(address)
        if (bzsearch != null && bzsearch!!.result != null) {
            for (thread in bzsearch!!.result!!) {
                thread.decodeHtml()
            }
        }
    }

    /**
     * Spot's fields go first, then these in the order the Parcel constructor reads them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(address)
        dest.writeString(telephone)
        dest.writeString(website)
        dest.writeString(websiteshort)
        dest.writeString(country_code)
        dest.writeString(country_name)
        dest.writeString(country_id)
        dest.writeString(concept_id)
        dest.writeString(state_id)
        dest.writeString(city_id)
        dest.writeString(area_id)
        dest.writeString(desc)
    }

    /**
     * Its own CREATOR makes unparceling a SpotDetail build the subclass rather than a plain Spot.
     */
    companion object CREATOR : Parcelable.Creator<SpotDetail> {
        override fun createFromParcel(parcel: Parcel): SpotDetail {
            return SpotDetail(parcel)
        }

        override fun newArray(size: Int): Array<SpotDetail?> {
            return arrayOfNulls(size)
        }
    }
}
