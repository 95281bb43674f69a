/*
 * Wraps an email-code reply; isSuccessful is recomputed on each read and is true only when
 * errormessage equals RESULT_OK.
 */
package com.fenrovo.android.models

class EmailCodeResult {
    lateinit var response: EmailCodeResponse

    class EmailCodeResponse {
        var errormessage: String = ""

        companion object {
            const val RESULT_OK = "redirect_lostactivatecode"
        }

        val isSuccessful: Boolean
            get() = errormessage == RESULT_OK
    }
}
