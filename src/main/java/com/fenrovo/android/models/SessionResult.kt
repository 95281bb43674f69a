/*
 * Holds a user id and a session hash, both starting as empty strings.
 */
package com.fenrovo.android.models

class SessionResult {

    var userid = ""
    var sessionhash = ""
}
