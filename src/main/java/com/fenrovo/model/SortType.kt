/*
 * Sort option codes, held as string constants rather than ints.
 */
package com.fenrovo.model

class SortType {
    companion object {
        const val OPTION_SORT_BY_HOT = "0"
        const val OPTION_SORT_BY_DISTANCE = "1"
    }
}
