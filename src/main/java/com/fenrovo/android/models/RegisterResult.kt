/*
 * Models a registration reply. Success means userid is not empty. The error text comes from
 * errorlist when that list has items, and from errormessage otherwise.
 */
package com.fenrovo.android.models

import android.text.TextUtils

class RegisterResult {

    var vbphrase: RegisterVbPhrase? = null
    lateinit var response: RegisterResponse

    class RegisterVbPhrase {
        var forum_rules_description: String? = null
    }

    class RegisterResponse {
        var userid: String = ""
        var errormessage: String = ""
        var errorlist: Array<String> = arrayOf()

        /**
         * A userid that is null or empty counts as failure.
         */
        fun isSuccessful(): Boolean {
            return !TextUtils.isEmpty(userid)
        }

        // 有错误列表时按行拼接非空项，否则返回 errormessage
        fun getErrorMessage(): String {
            errorlist.let {
                if (it.isNotEmpty()) {
                    var message = ""
                    it.forEach { err ->
                        if (!TextUtils.isEmpty(err)) {
                            // Adds a newline only between items, so ["a", "", "b"] gives "a\nb". A
                            // list whose items are all empty returns "" instead of errormessage.
                            message += if (TextUtils.isEmpty(message)) "" else "\n"
                            message += err
                        }
                    }
                    return message
                }
            }
            return errormessage
        }
    }
}
