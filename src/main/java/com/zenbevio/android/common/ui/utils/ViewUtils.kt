package com.zenbevio.android.common.ui.utils

import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

object ViewUtils {
    /**
     * Tints the compound drawables the text view holds now; drawables set later are not tinted.
     */
    fun tintCompoundDrawable(textView: TextView, @ColorInt color: Int) {
        for (drawable in textView.compoundDrawables + textView.compoundDrawablesRelative) {
            drawable?.mutate()?.let { DrawableCompat.setTint(it, color) }
        }
    }
}
