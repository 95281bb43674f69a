/*
 * Holds one spot record and moves it across Android Parcels, rebuilding it field by field in
 * exactly the order writeToParcel writes. populateFromParcel reads that same sequence back, so the
 * two methods must always change together. website_short derives a host from website on first
 * read, decodeHtml rewrites three text fields in place, and equals matches spots by id first and
 * place_id second. country_name, country_code, bzsearch and adTask are not written to the parcel,
 * so they come back at their defaults after a round trip.
 */
package com.valrotor.bbmap.db.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.valrotor.bbmap.db.view.SearchSugg
import com.fenrovo.model.BzSearchResult
import com.fenrovo.util.ContextUtils
import com.zenbevio.android.common.ui.ads.LoadAdTask

open class SpotsEntity() : Parcelable{
    var _id : Int = 0

    var id : String = ""
    var title : String = ""
    var subtitle : String? = null
    var toplabel : String? = null
    var desc : String? = null
    var place_id : String? = null
    var website: String? = null

    // host of the website, resolved once on first access
    val website_short: String? by lazy {
        website?.let { it ->
            if (it.isNotBlank()) {
                val uri= Uri.parse(website)
                uri.host
            } else null
        }
    }
    var address: String? = null
    var telephone: String? = null
    var hotelinfo: String? = null
    var type: Int = 0
    var spot_star: Int = 0
    var spot_photo_l_remote_url: String? = null

    var photo: String? = null
    var lat: Double = 0.0
    var lng: Double = 0.0
    var country_id : String? = null
    var country_name : String? = null
    var country_code : String? = null
    var concept_id : String? = null
    var state_id: String? = null
    var city_id: String? = null
    var area_id : String? = null
    var ad_id : String? = null
    var ad_type: Int = 0
    var ad_refresh_rate: Int = 0
    var ranking: Float = 0f
    var photo_local_uri : String? = null

    var subtitle2 : String = ""
    var photoref : String = ""
    var hcurl: String = ""
    var morephotos: String? = null
    var opening: String = ""
    var gazetteer: Array<SearchSugg>? = null
    var photofn: String? = null
    var bzsearch: BzSearchResult? = null
    @Transient
    var adTask : LoadAdTask? = null

    /**
     * Used by CREATOR; starts from the default constructor, then overwrites every parceled field.
     */
    constructor(parcel: Parcel) : this() {
        populateFromParcel(parcel)
    }

    /**
     * Protected so that subclasses can reuse the read sequence, and each read must mirror the
     * matching write in writeToParcel by position and type.
     */
    protected fun populateFromParcel(parcel: Parcel){
        _id = parcel.readInt()
        id = parcel.readString() ?: ""
        title = parcel.readString() ?: ""
        subtitle = parcel.readString()
        toplabel = parcel.readString()
        desc = parcel.readString()
        place_id = parcel.readString()
        website = parcel.readString()
        address = parcel.readString()
        telephone = parcel.readString()
        hotelinfo = parcel.readString()
        type = parcel.readInt()
        spot_star = parcel.readInt()
        spot_photo_l_remote_url = parcel.readString()
        photo = parcel.readString()
        lat = parcel.readDouble()
        lng = parcel.readDouble()
        // A null written for this field and the next four is read back as an empty string, so null
        // does not survive a round trip here.
        country_id = parcel.readString() ?: ""
        concept_id = parcel.readString() ?: ""
        state_id = parcel.readString() ?: ""
        city_id = parcel.readString() ?: ""
        area_id = parcel.readString() ?: ""
        ranking = parcel.readFloat()
        photo_local_uri = parcel.readString()
        subtitle2 = parcel.readString() ?: ""
        photoref = parcel.readString() ?: ""
        hcurl = parcel.readString() ?: ""
        morephotos = parcel.readString()
        opening = parcel.readString() ?: ""
        // Must stay between opening and photofn, matching writeTypedArray in writeToParcel.
        gazetteer = parcel.createTypedArray(SearchSugg.CREATOR)
        photofn = parcel.readString()
        ad_id = parcel.readString()
        ad_type = parcel.readInt()
        ad_refresh_rate = parcel.readInt()
    }

    /**
     * Open so subclasses can decode further fields; it changes this object in place.
     */
    open fun decodeHtml() {
        subtitle = ContextUtils.decodeHtmlAttr(subtitle)
        desc = ContextUtils.decodeHtmlAttr(desc)
        hotelinfo = ContextUtils.decodeHtmlAttr(hotelinfo)
    }

    /**
     * Ids win when both sides have a non-blank one: ids "a" and "a" are equal whatever their
     * place_id values. If either id is blank, the result falls to place_id, and only this object's
     * place_id has to be non-blank. Otherwise the result is false.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is SpotsEntity) {
            if (!id.isNullOrBlank() && !other.id.isNullOrBlank()) {
                return id == other?.id
            }
            if (place_id?.isNotBlank() ?: false) {
                return place_id == other?.place_id
            }
        }
        return false
    }

    /**
     * Any field added here needs a read at the same position in populateFromParcel, or every later
     * field is read out of step.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(_id)
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(toplabel)
        parcel.writeString(desc)
        parcel.writeString(place_id)
        parcel.writeString(website)
        parcel.writeString(address)
        parcel.writeString(telephone)
        parcel.writeString(hotelinfo)
        parcel.writeInt(type)
        parcel.writeInt(spot_star)
        parcel.writeString(spot_photo_l_remote_url)
        parcel.writeString(photo)
        parcel.writeDouble(lat)
        parcel.writeDouble(lng)
        parcel.writeString(country_id)
        parcel.writeString(concept_id)
        parcel.writeString(state_id)
        parcel.writeString(city_id)
        parcel.writeString(area_id)
        parcel.writeFloat(ranking)
        parcel.writeString(photo_local_uri)
        parcel.writeString(subtitle2)
        parcel.writeString(photoref)
        parcel.writeString(hcurl)
        parcel.writeString(morephotos)
        parcel.writeString(opening)
        parcel.writeTypedArray(gazetteer, flags)
        parcel.writeString(photofn)
        parcel.writeString(ad_id)
        parcel.writeInt(ad_type)
        parcel.writeInt(ad_refresh_rate)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The named companion gives Android the CREATOR that Parcelable lookup needs.
     */
    companion object CREATOR : Parcelable.Creator<SpotsEntity> {
        override fun createFromParcel(parcel: Parcel): SpotsEntity {
            return SpotsEntity(parcel)
        }

        override fun newArray(size: Int): Array<SpotsEntity?> {
            // Slots start as null and are filled by the caller.
            return arrayOfNulls(size)
        }
    }
}
