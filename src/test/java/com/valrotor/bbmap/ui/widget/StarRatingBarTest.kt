/*
 * Draws a StarRatingBar rated 3 into a bitmap five slots wide and checks that the first slot's
 * pixel differs from the same offset in the fifth. NATIVE graphics mode makes the drawing produce
 * real pixels.
 */
package com.valrotor.bbmap.ui.widget

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class)
class StarRatingBarTest {
    @Test
    fun remainingSlotsDrawUnlikeFullStars() {
        val context: Application = ApplicationProvider.getApplicationContext()
        val bar = StarRatingBar(context)
        bar.rating = 3f
        val density = context.resources.displayMetrics.density
        // 16 dp and 4 dp are each truncated to whole pixels; at density 1, step is 20, so the
        // fifth slot starts at x 80.
        val step = (16 * density).toInt() + (4 * density).toInt()
        val bitmap = Bitmap.createBitmap(step * 5, step, Bitmap.Config.ARGB_8888)
        bar.draw(Canvas(bitmap))
        // The first slot holds a full star, the last one an empty slot.
        assertNotEquals(bitmap.getPixel(1, 1), bitmap.getPixel(step * 4 + 1, 1))
    }
}
