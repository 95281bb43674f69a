/*
 * Tests the donation flow under Robolectric through IAPActivity's list, MainActivity's drawer and
 * the donation guard, with IAPHelper initialized for the ids donate_no_ad and donate_vip before
 * every test. Tests set what billing reports with BillingClient.setPaidForTests, click a row's
 * action button, then poll with waitFor until the button text, IAPHelper.isDonated,
 * AdUtils.isEnabled or the drawer title shows the result. Setup order matters: the singletons and
 * the ViewModel factory are cleared before initialize, and the after step clears the paid ids and
 * the singletons again. Broadcasts of IAPHelper.ACTION_ON_PURCHASE are counted before and after an
 * action, so only the ones that action caused are compared.
 */
package com.fenrovo.android.iap

import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.fenrovo.android.ApiTestServer.Companion.waitFor
import com.fenrovo.android.R
import com.fenrovo.android.account.LoginActivity
import com.fenrovo.util.ContextUtils
import com.google.android.material.navigation.NavigationView
import com.valrotor.bbmap.MainActivity
import com.valrotor.bbmap.TestSupport
import com.zenbevio.android.common.ui.ads.AdUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DonationTest {
    /**
     * Robolectric gives each test a new Application, so this is read per test instance and matches
     * the one IAPHelper is initialized with.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun initHelper() {
        // Must run before initialize, or IAPHelper.getInstance and the database could still hold
        // an earlier test's objects.
        TestSupport.resetSingletons()
        // IAPViewModel's default factory keeps an earlier test's Application in a static
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // As MainActivity does
        IAPHelper.initialize(app, android.R.drawable.star_on, arrayOf("donate_no_ad", "donate_vip"), arrayOf())
    }

    @After
    fun unpaid() {
        // Called with no ids, after every test, so a later test does not start with an id still
        // marked paid.
        BillingClient.setPaidForTests()
        TestSupport.resetSingletons()
    }

    /**
     * findViewHolderForAdapterPosition returns null while the row is not laid out, so this returns
     * null then; the waitFor conditions use ?. to keep polling instead of throwing.
     */
    private fun RecyclerView.row(position: Int): View? = findViewHolderForAdapterPosition(position)?.itemView
    private fun RecyclerView.button(position: Int): TextView? = row(position)?.findViewById(R.id.action_button)

    /**
     * Counts every matching broadcast the shadow application has recorded since the test began, so
     * the tests compare a count taken before an action with one taken after it.
     */
    private fun purchaseBroadcasts() = shadowOf(app).broadcastIntents.count { it.action == IAPHelper.ACTION_ON_PURCHASE }

    @Test
    fun donateScreenListsTheItemsAndACancelledFlowChangesNothing() {
        val controller = Robolectric.buildActivity(IAPActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.recyclerview)
        // Three rows are the image row at position 0 plus one row for each of the two ids passed
        // to initialize; the "Donate" text on row 2 means the item details have loaded.
        waitFor { list.adapter?.itemCount == 3 && list.button(2)?.text?.toString() == "Donate" }
        assertNotNull((list.row(0) as ImageView).drawable)
        assertEquals("Remove ads", list.row(1)!!.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("A donation that turns the ads off.", list.row(1)!!.findViewById<TextView>(R.id.summary).text.toString())
        assertEquals("US$4.99", list.row(2)!!.findViewById<TextView>(R.id.price).text.toString())
        assertEquals("Donate", list.button(1)!!.text.toString())

        // Donate: the row waits for billing, and the user cancels there
        list.button(1)!!.performClick()
        // While the purchase flow is open the row hides its button; the count is taken only after
        // that, so the broadcasts caused by starting the flow are excluded.
        waitFor { list.button(1)!!.visibility == View.GONE }
        val broadcasts = purchaseBroadcasts()
        controller.pause().resume() // the billing screen closes
        // Pausing and resuming is how the activity notices that the billing screen closed, and
        // only then does the button come back.
        waitFor { list.button(1)?.visibility == View.VISIBLE }
        assertEquals("Donate", list.button(1)!!.text.toString())
        assertFalse(IAPHelper.isDonated(app))
        assertTrue(AdUtils.isEnabled)
        assertEquals(broadcasts + 1, purchaseBroadcasts()) // only the purchase query on resume
    }

    @Test
    fun aPaidPurchaseTurnsAdsOffAndTellsTheApp() {
        val controller = Robolectric.buildActivity(IAPActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.recyclerview)
        waitFor { list.button(2)?.text?.toString() == "Donate" }
        assertTrue(AdUtils.isEnabled)

        // Set before the click, so the purchase the click starts is reported as paid for
        // donate_no_ad.
        BillingClient.setPaidForTests("donate_no_ad")
        val broadcasts = purchaseBroadcasts()
        list.button(2)!!.performClick()
        // Polled because the purchase result arrives asynchronously; the broadcast count and the
        // ad flag are checked only after that.
        waitFor { IAPHelper.isDonated(app) }
        assertEquals(broadcasts + 1, purchaseBroadcasts())
        assertFalse(AdUtils.isEnabled)
        controller.pause().resume() // the billing screen closes
        // The button reads "Donated" only after the resume that follows the purchase.
        waitFor { list.button(2)?.text?.toString() == "Donated" }
        assertTrue(IAPHelper.getPurchaseResult(app, "donate_vip")!!.isValid)
    }

    @Test
    fun aPurchaseRetitlesTheDrawer() {
        // MainActivity talks to the server on port 18080, so the server must run for the whole
        // test; finally stops it even when an assertion fails.
        val server = TestSupport.startServer()
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val donate = main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_donate)
            assertEquals("Donate", donate.title.toString())

            BillingClient.setPaidForTests("donate_no_ad")
            val list = Robolectric.buildActivity(IAPActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recyclerview)
            waitFor { list.button(2)?.text?.toString() == "Donate" }
            list.button(2)!!.performClick()
            // The drawer of the MainActivity created earlier is retitled while it stays alive,
            // with no relaunch.
            waitFor { donate.title.toString() == "Donated" }
        } finally {
            server.stop()
        }
    }

    @Test
    fun donationGuardOpensTheDonateScreenUntilDonated() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Before any purchase the guard returns false and shows a dialog, whose positive button is
        // clicked next.
        assertFalse(ContextUtils.donationGuard(activity))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs what the click posted to the main looper, so the started activity is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(IAPActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // Once the store reports the purchase, the guard lets the donor pass
        BillingClient.setPaidForTests("donate_no_ad")
        // Queries purchases only once the helper has finished initializing, so the paid id set
        // just before is picked up without opening IAPActivity.
        IAPHelper.getInstance()!!.onInit { it.queryPurchases() }
        waitFor { IAPHelper.isDonated(app) }
        assertTrue(ContextUtils.donationGuard(activity))
    }
}
