/*
 * An AppCompatTextView with constructor overloads for code and XML, defaulting to the platform
 * text-view style.
 */
package com.valrotor.bbmap.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class CompatTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr)
