/*
 * Wraps an email-password reply whose response and errormessage may both be null; RESPONSE_OK
 * holds the success code.
 */
package com.fenrovo.android.models

class EmailPasswordResult {
    var response: EmailPasswordResponse? = null

    class EmailPasswordResponse {
        var errormessage: String? = null

        companion object {
            const val RESPONSE_OK = "redirect_lostpw"
        }
    }
}
