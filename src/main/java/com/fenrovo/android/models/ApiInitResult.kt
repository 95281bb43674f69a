/*
 * Holds the values returned by API initialisation: version, client credentials, access token and
 * which login options to show.
 */
package com.fenrovo.android.models

class ApiInitResult{
    var apiversion: Int = 0

    lateinit var show: LoginShow

    var apiclientid: String = ""
    var secret: String = ""
    var apiaccesstoken: String = ""

    class LoginShow {
        var guest: Boolean = false
        var member: Boolean = false
    }
}
