/*
 * One page of thread summaries with page numbers, a gid and a type string.
 */
package com.fenrovo.model

class BzSearchResult {
    var pages: Int = 0
    var page: Int = 0
    var gid: Int = 0
    var type: String? = null
    var result: Array<ThreadSummary> = arrayOf()
}
