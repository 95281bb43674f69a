/*
 * Carries a login reply message, with RESPONSE_OK as its success code.
 */
package com.fenrovo.android.models

class LoginResponse {
    var errormessage: String = ""

    companion object {
        const val RESPONSE_OK = "redirect_login"
    }
}
