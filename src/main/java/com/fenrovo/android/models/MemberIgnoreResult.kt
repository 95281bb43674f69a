/*
 * Wraps the reply to adding a member to or removing one from the ignore list, with one success
 * code for each action.
 */
package com.fenrovo.android.models

class MemberIgnoreResult {
    lateinit var response: MemberIgnoreResponse

    class MemberIgnoreResponse {
        var errormessage: String = ""

        companion object {
            val RESPONSE_ADD_LIST_OK = "redirect_addlist_ignore"
            val RESPONSE_REMOVE_LIST_OK = "redirect_removelist_ignore"
        }
    }
}
