/*
 * Avatar update reply with a lateinit response that holds an error message next to the RESPONSE_OK
 * constant.
 */
package com.fenrovo.android.models

class UpdateAvatarResult {

    lateinit var response: UpdateAvatarResponse

    class UpdateAvatarResponse {

        companion object {
            const val RESPONSE_OK = "header_redirect" // success

        }

        var errormessage: String = ""

    }
}
