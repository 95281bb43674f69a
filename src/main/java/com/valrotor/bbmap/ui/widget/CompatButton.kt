/*
 * An AppCompatButton usable from code or XML through generated overloads, defaulting to the
 * app-compat button style.
 */
package com.valrotor.bbmap.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class CompatButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle) :
    AppCompatButton(context, attrs, defStyleAttr)
