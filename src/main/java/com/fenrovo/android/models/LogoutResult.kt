/*
 * Holds the session returned on logout, which carries an API access token.
 */
package com.fenrovo.android.models

class LogoutResult {
    lateinit var session: LogoutSession

    class LogoutSession {
        var apiaccesstoken: String = ""
    }
}
