/*
 * Wraps a reply that carries one email string in a lateinit response.
 */
package com.fenrovo.android.models

class RequestEmailResult {

    lateinit var response: RequestEmailResponse

    class RequestEmailResponse {
        var email: String = ""
    }
}
