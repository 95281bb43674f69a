/*
 * Adds a save flag and a note to a spot entity and makes it Parcelable. The parcel constructor
 * hands all reading to the inherited populateFromParcel, and CREATOR exposes that constructor to
 * the platform.
 */
package com.valrotor.bbmap.db.view

import android.os.Parcel
import android.os.Parcelable

import com.valrotor.bbmap.db.entity.SpotsEntity

class SpotWithMeta() : SpotsEntity(), Parcelable {
    var save: Boolean = false
    var note: String? = null

    constructor(parcel: Parcel) : this() {
        populateFromParcel(parcel)
    }

    companion object CREATOR : Parcelable.Creator<SpotWithMeta> {
        override fun createFromParcel(parcel: Parcel): SpotWithMeta {
            return SpotWithMeta(parcel)
        }

        override fun newArray(size: Int): Array<SpotWithMeta?> {
            return arrayOfNulls(size)
        }
    }

}
