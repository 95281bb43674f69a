/*
 * Draws a divider drawable under each list row except the last. getItemOffsets reserves the
 * drawable's intrinsic height below each such row, and onDraw paints the drawable into that space,
 * spanning the list's width inside its horizontal padding.
 */
package com.valrotor.bbmap.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the given drawable, at its intrinsic height, below every row of a vertical list except
 * the last.
 */
class DividerItemDecoration(context: Context, @DrawableRes dividerResId: Int) : RecyclerView.ItemDecoration() {
    /**
     * Nullable; when it is null, both methods return at once, so no space is reserved and nothing
     * is drawn.
     */
    private val divider: Drawable? = ContextCompat.getDrawable(context, dividerResId)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        if (parent.getChildAdapterPosition(view) < state.itemCount - 1) {
            outRect.set(0, 0, 0, divider.intrinsicHeight)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) >= state.itemCount - 1) continue
            // Adds the bottom margin so the divider starts just below the row's margin, which is
            // where the offset from getItemOffsets begins.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            divider.setBounds(left, top, right, top + divider.intrinsicHeight)
            divider.draw(c)
        }
    }
}
