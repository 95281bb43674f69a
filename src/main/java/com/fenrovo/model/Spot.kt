/*
 * Holds a place, identified by id or by place_id, with display text, coordinates, ad settings and
 * a saved flag. It can be written to a Parcel and rebuilt from one, but only some fields travel:
 * subtitle2, desc, star, ad fields, hotelinfo and note_content keep their defaults on the
 * receiving side. decodeHtml cleans the text fields through Model.decodeHtmlAttr. Equality is
 * decided by id first and then by place_id.
 */
package com.fenrovo.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.valrotor.bbmap.db.entity.SpotsEntity
import com.zenbevio.android.common.ui.ads.LoadAdTask

open class Spot : Model, Parcelable {
    var id: String = ""
    var place_id: String? = null
    var lat: Double = 0.toDouble()
    var lng: Double = 0.toDouble()
    var photo: String? = null
    var title: String = ""
    var subtitle2: String? = null
    var subtitle: String? = null
    var toplabel: String? = null
    var type: Int = 0
    var desc: String? = null
    var star: Float = 0.toFloat()
    var ad_type: Int = 0
    var ad_id: String? = null
    var ad_refresh_rate: Int = 0
    var hotelinfo: String? = null
    var note_content: String? = null
    var save: Boolean = false

    /**
     * Marked transient, so serializers that skip transient fields leave it out; it is not parceled
     * either.
     */
    @Transient
    var adTask: LoadAdTask? = null
    var photo_local_uri: String? = null

    /**
     * True only when place_id is set and id is empty; a spot with both set gives false.
     */
    val isGooglePlace: Boolean
        get() = !TextUtils.isEmpty(place_id) && TextUtils.isEmpty(id)

    constructor() {}

    /**
     * Reads in exactly the order writeToParcel writes, so a change on one side must be mirrored on
     * the other; a null id or title becomes an empty string.
     */
    constructor(`in`: Parcel) {
        id = `in`.readString() ?: ""
        place_id = `in`.readString()
        lat = `in`.readDouble()
        lng = `in`.readDouble()
        photo = `in`.readString()
        title = `in`.readString() ?: ""
        subtitle = `in`.readString()
        toplabel = `in`.readString()
        type = `in`.readInt()
        save = `in`.readInt() == 1
        photo_local_uri = `in`.readString()
    }

    constructor(entity: SpotsEntity) {}

    /**
     * Rewrites the fields in place, and null fields come back as empty strings; title is not
     * touched.
     */
    open fun decodeHtml() {
        subtitle = decodeHtmlAttr(subtitle)
        subtitle2 = decodeHtmlAttr(subtitle2)
        desc = decodeHtmlAttr(desc)
        hotelinfo = decodeHtmlAttr(hotelinfo)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes save as 1 or 0; subclasses append their own fields after these.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(place_id)
        dest.writeDouble(lat)
        dest.writeDouble(lng)
        dest.writeString(photo)
        dest.writeString(title)
        dest.writeString(subtitle)
        dest.writeString(toplabel)
        dest.writeInt(type)
        dest.writeInt(if (save) 1 else 0)
        dest.writeString(photo_local_uri)
    }

    /**
     * When both ids are non-empty they decide equality; otherwise a non-empty place_id is
     * compared, so a spot with only place_id p equals a Spot with an id and place_id p. If neither
     * applies, the result falls back to super.equals.
     */
    override fun equals(obj: Any?): Boolean {
        if (obj == null) return false
        if (obj is Spot) {
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(obj.id)) {
                return id == obj.id
            } else if (!TextUtils.isEmpty(place_id)) {
                return place_id == obj.place_id
            }
        }
        return super.equals(obj)
    }

    /**
     * Android finds this companion through its CREATOR name when unparceling; newArray returns an
     * array filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<Spot> {
        override fun createFromParcel(parcel: Parcel): Spot {
            return Spot(parcel)
        }

        override fun newArray(size: Int): Array<Spot?> {
            return arrayOfNulls(size)
        }
    }
}
