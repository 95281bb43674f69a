/*
 * An AppCompatImageView usable from code or XML through its generated overloads, with no default
 * style attribute.
 */
package com.valrotor.bbmap.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class CompatImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr)
