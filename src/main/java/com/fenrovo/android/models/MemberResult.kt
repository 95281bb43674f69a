/*
 * Holds a member profile reply in two parts. The response part carries prepared user data, error
 * text, a footprint list with its chart string and optional thanks counts. The show part carries
 * boolean permission flags. Footprint entries can pass through a Parcel, so the order in which its
 * parcel constructor reads must match the order in which writeToParcel writes.
 */
package com.fenrovo.android.models

import android.os.Parcel
import android.os.Parcelable
import com.fenrovo.android.utils.DateTimeUtils

class MemberResult {

    /**
     * Reading either lateinit field before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: MemberResponse
    lateinit var show: MemberShow

    class MemberResponse {
        var prepared: UserPrepared = UserPrepared()
        var errormessage: String = ""
        var footprints_chart: String = ""
        var footprints: Array<Footprint> = arrayOf()
        var userinfo: UserInfo? = null;
    }

    class UserInfo {
        var post_thanks_user_amount: String? = null
        var post_thanks_thanked_times: String? = null
    }

    class Footprint() : Parcelable {

        /**
         * Reads date, code and info in the same order that writeToParcel writes them, and turns a
         * null string into an empty one.
         */
        constructor(parcel: Parcel) : this() {
            date = parcel.readLong()
            code = parcel.readString() ?: ""
            info = parcel.readString() ?: ""
        }

        var date: Long = 0L
        var code: String = ""
        var info: String = ""
        /**
         * Formatted once, on first access, from date as a decimal string, so a later change to
         * date does not update it.
         */
        val datetime_formatted by lazy {
            DateTimeUtils.getFormattedTime(date.toString(), true)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(date)
            parcel.writeString(code)
            parcel.writeString(info)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The name CREATOR lets the Parcelable machinery find this creator, and newArray returns
         * an array of nulls of the requested size.
         */
        companion object CREATOR : Parcelable.Creator<Footprint> {
            override fun createFromParcel(parcel: Parcel): Footprint {
                return Footprint(parcel)
            }

            override fun newArray(size: Int): Array<Footprint?> {
                return arrayOfNulls(size)
            }
        }
    }

    class MemberShow {
        // 是否可以自定义用户资料
        var can_customize_profile: Boolean = false
        // 是否可以编辑
        var edit_link: Boolean = false
        // 是否可以添加到 忽略列表。
        var addignorelist: Boolean = false
        // 是否可以从   忽略列表中移除。
        var removeignorelist: Boolean = false
    }

}
