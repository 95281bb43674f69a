/*
 * Integer codes for email update settings, kept in a companion object.
 */
package com.fenrovo.android.models

class EmailUpdate {
    companion object {
        const val Nonsubscribed = 9999
        const val Push = 100
        const val NoNotify = 0
    }
}
