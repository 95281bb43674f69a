package com.zenbevio.android.common.ext

import android.content.Context
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

/**
 * The colour of a theme attribute, e.g. android.R.attr.textColorPrimary.
 */
@ColorInt
fun Context.getStyledColor(@AttrRes attr: Int): Int {
    val a = obtainStyledAttributes(intArrayOf(attr))
    try {
        return a.getColor(0, 0)
    } finally {
        a.recycle()
    }
}
