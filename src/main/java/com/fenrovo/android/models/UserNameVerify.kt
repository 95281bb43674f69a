/*
 * Result of a username check: a validity flag, false by default, and an optional message.
 */
package com.fenrovo.android.models

class UserNameVerify {

    var valid = false
    var message: String?= null
}
