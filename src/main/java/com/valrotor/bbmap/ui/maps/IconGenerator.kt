/*
 * Draws a speech-bubble bitmap for a map marker: a rounded box with a soft drop shadow, a downward
 * arrow centred under it, and the text inside. The constructor converts every size from dp to
 * pixels once, using the screen density. makeIcon then sizes each bitmap from the measured text
 * bounds, padding, shadow margin and arrow height.
 */
package com.valrotor.bbmap.ui.maps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF

class IconGenerator(context: Context) {

    private var mPadding = 6
    private var mArrowWidth = 6
    private var mRoundRadius = 2
    private val mTextSize = 12
    private var mShadowRadius = 4
    private var mShadowOffsetY = 1

    private val mPaint: Paint
    private val mShadowPaint: Paint

    init {
        val dm = context.resources.displayMetrics
        // Text size
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The text size is scaled to pixels here, so later text bounds are measured in pixels.
        mPaint.textSize = mTextSize * dm.density
        // Padding
        mPadding = (mPadding * dm.density).toInt()
        // Arrow Width
        mArrowWidth = (mArrowWidth * dm.density).toInt()
        // Round Radius
        mRoundRadius = (mRoundRadius * dm.density).toInt()
        // Shadow
        mShadowRadius = (mShadowRadius * dm.density).toInt()
        // Each size is truncated to an int after scaling; for example, a density of 1.5 turns the
        // 1 dp offset into 1 px.
        mShadowOffsetY = (mShadowOffsetY * dm.density).toInt()
        mShadowPaint = Paint(0)
        mShadowPaint.color = 0x4c000000 // 30%
        // The blur radius equals the margin left around the bubble, so the blurred edge stays
        // inside the bitmap.
        mShadowPaint.maskFilter = BlurMaskFilter(mShadowRadius.toFloat(), BlurMaskFilter.Blur.NORMAL)
    }

    /**
     * Make icon bitmap
     *
     * @param text  text of icon
     * @param textColor  text color of icon, default is Color.BLACK
     * @param backgroundColor background color, default is Color.WHITE
     * @return Bitmap of icon
     */
    fun makeIcon(text: String, textColor: Int = Color.BLACK, backgroundColor: Int = Color.WHITE): Bitmap {
        // Draw bubble
        val textBounds = Rect()
        mPaint.setColor(Color.BLACK)
        mPaint.getTextBounds(text, 0, text.length, textBounds)
        // For example, at density 2 (padding 12, shadow 8, arrow 12), text bounds of 40x16 give
        // content 64x40 and a bitmap of 80x60.
        val contentWidth = textBounds.width() + mPadding * 2
        val contentHeight = textBounds.height() + mPadding * 2
        val w = contentWidth + mShadowRadius * 2
        // The height adds the shadow margin only above the bubble; below it, the arrow's height
        // provides the room.
        val h = contentHeight + mArrowWidth + mShadowRadius
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        mPaint.style = Paint.Style.FILL // FILL
        mPaint.color = backgroundColor
        // The shadow is drawn first, shifted down by mShadowOffsetY, so the bubble painted next
        // covers all of it except the bottom edge.
        c.drawRoundRect(RectF(mShadowRadius.toFloat(), mShadowRadius + mShadowOffsetY.toFloat(), mShadowRadius + contentWidth.toFloat(), mShadowRadius + mShadowOffsetY + contentHeight.toFloat()), mRoundRadius.toFloat(), mRoundRadius.toFloat(), mShadowPaint)
        c.drawRoundRect(RectF(mShadowRadius.toFloat(), mShadowRadius.toFloat(), mShadowRadius + contentWidth.toFloat(), mShadowRadius + contentHeight.toFloat()), mRoundRadius.toFloat(), mRoundRadius.toFloat(), mPaint)
        val path = Path()
        // The arrow base lies on the bubble's bottom edge, centred and mArrowWidth wide. In the
        // example above it runs from x 34 to 46 at y 48, with its tip at y 60, the bitmap's
        // bottom.
        path.moveTo(mShadowRadius + contentWidth / 2 - mArrowWidth / 2f, mShadowRadius + contentHeight.toFloat())
        path.lineTo((mShadowRadius + contentWidth / 2).toFloat() + mArrowWidth / 2, mShadowRadius + contentHeight.toFloat())
        path.lineTo(mShadowRadius + contentWidth / 2.toFloat(), mShadowRadius + contentHeight + mArrowWidth.toFloat())
        path.close()
        c.drawPath(path, mPaint)
        // Draw text
        mPaint.color = textColor
        // textBounds.top is negative, so subtracting it moves the baseline down until the text's
        // top sits exactly at the padding.
        c.drawText(text, mShadowRadius.toFloat() + mPadding, (mShadowRadius + mPadding).toFloat() - textBounds.top, mPaint)
        return bitmap
    }
}
