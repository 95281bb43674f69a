/*
 * Extends MemberInfo with a friendship flag, unread notification and message counts, and profile
 * statistics stored as strings, which default to false, zero or empty.
 */
package com.fenrovo.android.models

class UserPrepared : MemberInfo() {
    var canbefriend: Boolean = false
    var unread_notification_count: Int = 0
    var unread_pm_count: Int = 0

    // 已感谢次数
    var post_thanks_thanked_times: String = ""
    var postcount: String = ""

    var joindate: String = ""
    var lastactivitytime: String = ""

    var footprints_been: String = ""
}
