/*
 * Launches the app and MainActivity against the StubServer and checks what start-up produces: the
 * notification channels, a single analytics holder, the registered access token, the Google map,
 * the spot list and the login button. It then prints the texts visible on screen and draws the
 * whole window to target/start-screen.png. The singletons are reset before the server starts and
 * again in finally, so nothing carries into another test. Native graphics mode is what lets the
 * window be drawn to the bitmap with real pixels.
 */
package com.valrotor.bbmap

import android.app.Application
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.fenrovo.android.BzSettings
import com.fenrovo.android.utils.FA
import com.valrotor.bbmap.spot.SpotListFragment
import com.valrotor.bbmap.ui.maps.GoogleMapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Start: the app and its main screen against the server stand-in. Also the
 * README's Start command: it prints the screen's visible texts and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreenTest {

    /**
     * Subtrees that are not shown are skipped whole; isShown is false when the view or any
     * ancestor is not visible.
     */
    private fun visibleTexts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        // Blank texts are dropped so the printed list holds only readable strings.
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { visibleTexts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun startShowsTheMapTheSpotListAndTheDrawer() {
        TestSupport.resetSingletons()
        val server = TestSupport.startServer()
        try {
            // BzApplication: notification channels and the one analytics holder
            val app = ApplicationProvider.getApplicationContext<Application>()
            // The channels exist before any activity starts, so creating the application alone
            // must have made them.
            val nm = app.getSystemService(NotificationManager::class.java)
            assertNotNull(nm.getNotificationChannel(BzApplication.CHANNEL_SYNC))
            assertNotNull(nm.getNotificationChannel(BzApplication.CHANNEL_DOWNLOAD))
            assertNotNull(FA.fa)
            // Same instance, not merely equal: FA and BzApplication share a single analytics
            // object.
            assertSame(FA.fa, BzApplication.firebaseAnalytics)

            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val activity = controller.get()
            // the API client registers with the server, the map and the spot list come up
            assertTrue(TestSupport.idleUntil { BzSettings.VB_ACCESS_TOKEN.isNotEmpty() })
            // The map fragment is looked up by its tag, GoogleMapView.
            assertTrue(activity.supportFragmentManager.findFragmentByTag("GoogleMapView") is GoogleMapView)
            val list = activity.supportFragmentManager.findFragmentById(R.id.bottom_sheet_content)
            assertTrue(list is SpotListFragment)
            val rows = list!!.requireView().findViewById<RecyclerView>(R.id.recyclerview)
            // Up to ten seconds, since the rows wait on the server's spot answer.
            assertTrue(TestSupport.idleUntil(10000) { rows.childCount > 0 })
            // No one is logged in, so the header's login button is visible.
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.button_login).visibility)

            val root = activity.window.decorView
            val texts = visibleTexts(root)
            println("Start screen shows: " + texts.joinToString(" | "))
            // At least the first spot's title must be among the visible texts, not merely bound to
            // a hidden view.
            assertTrue(texts.contains(activity.model.spots.value!![0]!!.title))
            // Sized from the decor view's laid-out width and height, so the image covers the whole
            // window.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // A relative path, so it resolves against the test's working directory; mkdirs creates
            // target when it is missing.
            val png = File("target/start-screen.png")
            png.parentFile?.mkdirs()
            // PNG is lossless, so the quality of 100 has no effect; use closes the stream after
            // writing.
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: " + png.absolutePath)
            // Destroyed before finally stops the server, so the activity is gone before its server
            // is.
            controller.pause().stop().destroy()
        } finally {
            server.stop()
            TestSupport.resetSingletons()
        }
    }
}
