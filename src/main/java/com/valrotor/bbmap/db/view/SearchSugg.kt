/*
 * Holds one search suggestion and passes it between Android components as a Parcel. The parcel
 * constructor reads fields in the same order that writeToParcel writes them, and CREATOR lets the
 * platform rebuild instances through that constructor. decodeHtml rewrites title and subtitle in
 * place.
 */
package com.valrotor.bbmap.db.view

import android.os.Parcel
import android.os.Parcelable

import com.fenrovo.util.ContextUtils

class SearchSugg() : Parcelable {
    var title: String = ""
    var subtitle: String? = null
    var gtype: String = ""
    var gid: String = ""
    var tag: String? = null
    var ranking: Int = 0
    /**
     * Not written to or read from the parcel, so a rebuilt copy always has false here.
     */
    var isnearby: Boolean = false

    constructor(parcel: Parcel) : this() {
        // Null reads fall back to an empty string for non-null fields, while subtitle and tag keep
        // null.
        title = parcel.readString() ?: ""
        subtitle = parcel.readString()
        gtype = parcel.readString() ?: ""
        gid = parcel.readString() ?: ""
        tag = parcel.readString()
        ranking = parcel.readInt()
    }

    fun decodeHtml() {
        title = ContextUtils.decodeHtmlAttr(title)
        subtitle = ContextUtils.decodeHtmlAttr(subtitle)
    }

    /**
     * Keep this order in step with the parcel constructor; a field added in one place must go in
     * the same position in the other.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(subtitle)
        parcel.writeString(gtype)
        parcel.writeString(gid)
        parcel.writeString(tag)
        parcel.writeInt(ranking)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SearchSugg> {
        override fun createFromParcel(parcel: Parcel): SearchSugg {
            return SearchSugg(parcel)
        }

        override fun newArray(size: Int): Array<SearchSugg?> {
            return arrayOfNulls(size)
        }
    }

}
