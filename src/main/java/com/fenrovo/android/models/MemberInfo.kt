/*
 * Open base class holding a member's id, names, title, avatar URL and own-profile flag.
 */
package com.fenrovo.android.models

open class MemberInfo {
    var userid: String = ""
    var username: String = ""
    var musername: String = ""
    var usertitle: String = ""
    var myprofile: Boolean = false
    var avatarurl: String = ""
}
