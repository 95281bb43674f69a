/*
 * Pairs a login response with its session; reading either before it is set throws.
 */
package com.fenrovo.android.models

class LoginResult {
    lateinit var response: LoginResponse
    lateinit var session: SessionResult
}
