/*
 * Models a contact-form reply. Success is a match between errormessage and a fixed redirect code,
 * and the field errors are joined for display.
 */
package com.fenrovo.android.models

class ContactUsResult {
    lateinit var response: ContactUsResponse

    class ContactUsResponse {
        var name: String = ""
        var email: String = ""

        var errormessages: Array<ErrorMessageBit> = arrayOf()
        var errormessage: String = ""

        companion object {
            const val RESPONSE_OK = "redirect_sentfeedback"
        }

        val isSuccessful: Boolean by lazy {
            errormessage == RESPONSE_OK
        }

        val errorMessages: String by lazy {
            var msgs = ""
            // Puts a newline only between entries, so two bits "a" and "b" give "a\nb" and an
            // empty array gives "".
            errormessages.forEachIndexed { index, errorMessageBit ->
                if (index > 0)
                    msgs += "\n"
                msgs += errorMessageBit.errormessage
            }
            msgs
        }
    }

    class ErrorMessageBit {
        var errormessage: String = ""
    }
}
