/*
 * Paging position made of an optional url and a cursor, which starts at -1.
 */
package com.fenrovo.model

class BzPager {
    var url: String? = null
    var cursor: Int = -1
}
