/*
 * Shows a placeholder with an optional icon, a prompt text and an action button, inflated by view
 * binding into this FrameLayout. XML attributes fill the icon and text once, at construction.
 * After that, observable properties push each assigned value into the bound views. The button
 * stays hidden until actionButtonEnabled is true.
 */
package com.zenbevio.android.common.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.zenbevio.android.common.R
import com.zenbevio.android.common.databinding.EmptyViewBinding
import kotlin.properties.Delegates

class EmptyView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private val binding = EmptyViewBinding.inflate(LayoutInflater.from(context), this)
    var text: CharSequence by Delegates.observable("") { _, _, newValue ->
        binding.promptText.text = newValue
    }

    /**
     * Only positive ids show the icon. Assigning 0 or -1 hides it, because the callback runs on
     * every assignment.
     */
    var iconResId: Int by Delegates.observable(-1) { _, _, newValue ->
        if (newValue > 0) {
            binding.icon.visibility = View.VISIBLE
            binding.icon.setImageResource(iconResId)
        } else {
            binding.icon.visibility = View.GONE
        }
    }

    val actionButton: Button by lazy { binding.actionButton }

    var actionButtonEnabled: Boolean by Delegates.observable(false) { _, _, newValue ->
        binding.actionButton.visibility = if (newValue) View.VISIBLE else View.GONE
    }

    init {
        binding.actionButton.visibility = View.GONE

        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        attrs ?: return

        // These values go straight to the views, so text and iconResId still report their defaults
        // afterwards. The finally block recycles the TypedArray even if reading fails.
        context.theme.obtainStyledAttributes(attrs, R.styleable.EmptyView, 0, 0).apply {
            try {
                val iconDrawable = getDrawable(R.styleable.EmptyView_emptyIcon)
                binding.icon.setImageDrawable(iconDrawable)

                val text = getString(R.styleable.EmptyView_emptyText)
                binding.promptText.text = text
            } finally {
                recycle()
            }
        }
    }
}
