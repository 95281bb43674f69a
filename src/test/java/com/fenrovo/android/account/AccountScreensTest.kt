/*
 * Robolectric tests that drive the account screens (login, sign-up, lost password, contact and
 * rules) against the test server from ApiTestServer. They check both what the user sees and what
 * reaches the server. startServer gives each test a fresh server with one member, alice, and
 * stopServer drops it. Most tests first wait for VbApiClient to finish its init, then fill in the
 * views, click, and poll with waitFor until a dialog, a toast or a finishing activity appears,
 * because the answers arrive on the main looper. The checks read the stored member from
 * BzSettings, broadcasts from the shadow application, and the server's saved state.
 */
package com.fenrovo.android.account

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.fenrovo.android.ApiTestServer
import com.fenrovo.android.ApiTestServer.Companion.waitFor
import com.fenrovo.android.BzSettings
import com.fenrovo.android.R
import com.fenrovo.android.vbapi.VbApiClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: ApiTestServer

    @Before
    fun startServer() {
        server = ApiTestServer()
    }

    @After
    fun stopServer() = server.stop()

    /** The API client as MainActivity leaves it: initialised against the server. */
    private fun initApiClient(): VbApiClient {
        val client = VbApiClient.getInstance(app)
        // The tests take a non-null apiInitResult as the sign that the client's first init has
        // answered.
        waitFor { client.apiInitResult != null }
        return client
    }

    /**
     * Null when no dialog has been shown yet; the cast throws if the latest dialog is not an
     * AlertDialog.
     */
    private fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun AlertDialog.title() = findViewById<TextView>(R.id.alertTitle)!!.text.toString()
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * True once any broadcast with the account-state action has been sent, whichever step of the
     * test sent it.
     */
    private fun accountChangeSent() = shadowOf(app).broadcastIntents
        .any { it.action == "com.fenrovo.android.intent.ACTION_ACCOUNT_STATE_CHANGE" }

    @Test
    fun logInStoresTheMemberAndTellsTheApp() {
        initApiClient()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The name is padded with spaces, yet the login is still expected to succeed as member 1.
        activity.findViewById<TextView>(R.id.username).text = " alice "
        activity.findViewById<TextView>(R.id.password).text = "secret1"
        activity.findViewById<TextView>(R.id.sign_in_button).performClick()

        // isFinishing turns true when the login screen closes itself after a successful answer.
        waitFor { activity.isFinishing }
        assertEquals("Welcome, alice!", ShadowToast.getTextOfLatestToast())
        // Id 1 is alice's, as seeded by ApiTestServer.
        assertEquals("1", BzSettings.getCurrentUser(app)?.userid)
        assertTrue(accountChangeSent())
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        initApiClient()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.username).text = "alice"
        activity.findViewById<TextView>(R.id.password).text = "wrong"
        val button = activity.findViewById<TextView>(R.id.sign_in_button)
        button.performClick()

        waitFor { latestDialog() != null }
        assertEquals(activity.getString(R.string.fail_to_login), latestDialog()!!.title())
        assertEquals("You have entered an invalid user name or password.", latestDialog()!!.message())
        // The button must be enabled again after the failed attempt so the user can retry.
        assertTrue(button.isEnabled)
        assertFalse(activity.isFinishing)
        assertNull(BzSettings.getCurrentUser(app))
    }

    @Test
    fun signUpLogsInAndClosesBothScreens() {
        initApiClient()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.sign_up_button).performClick()
        // The sign-up button starts SignUpActivity for a result, and the request code ties its
        // answer back to the login screen.
        val started = shadowOf(login).nextStartedActivityForResult
        assertEquals(LoginActivity.REQUEST_REGISTER, started.requestCode)

        val activity = Robolectric.buildActivity(SignUpActivity::class.java, started.intent).setup().get()
        activity.findViewById<TextView>(R.id.username).text = "bob"
        // Typing a name starts a name check against the server; mUserNameVerify stays null until
        // that check has answered.
        waitFor { activity.verifiedName() != null }
        activity.findViewById<TextView>(R.id.password).text = "pw-bob"
        activity.findViewById<TextView>(R.id.email).text = "bob@example.com"
        activity.findViewById<TextView>(R.id.register_button).performClick()

        waitFor { latestDialog()?.isShowing == true }
        assertEquals(activity.getString(R.string.register_successfully), latestDialog()!!.title())
        // Id 2 is the nextUser value seeded by ApiTestServer, so the new member received the next
        // free id.
        assertEquals("2", BzSettings.getCurrentUser(app)?.userid)
        assertTrue(accountChangeSent())
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

        // Passing RESULT_OK back to the login screen must make it finish as well.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(login.isFinishing)
    }

    @Test
    fun takenUserNameIsShownAndNotRegistered() {
        initApiClient()
        val activity = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        // Differs from the seeded alice only in case, yet it must still be reported as taken.
        activity.findViewById<TextView>(R.id.username).text = "Alice"
        waitFor { activity.verifiedName() != null }
        assertEquals(activity.getString(R.string.username_conflict),
            activity.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.username_layout).error)

        activity.findViewById<TextView>(R.id.password).text = "pw"
        activity.findViewById<TextView>(R.id.email).text = "alice2@example.com"
        val button = activity.findViewById<TextView>(R.id.register_button)
        button.performClick()
        assertTrue(button.isEnabled)
        // While the conflict stands, the registration must not reach the server, so the new email
        // never appears in its saved state.
        assertFalse(server.state().contains("alice2@example.com"))
    }

    /**
     * Reads the private field by reflection; it is null until the name check has answered.
     */
    private fun SignUpActivity.verifiedName(): Any? =
        SignUpActivity::class.java.getDeclaredField("mUserNameVerify").also { it.isAccessible = true }.get(this)

    @Test
    fun lostPasswordSendsOrTellsWhyNot() {
        // Opened before the API client has finished its first init
        val activity = Robolectric.buildActivity(LostPwActivity::class.java).setup().get()
        val email = activity.findViewById<TextView>(R.id.email)
        val send = activity.findViewById<TextView>(R.id.send_button)
        email.text = "nobody@example.com"
        // The unknown address is refused, and the server's message is expected verbatim in the
        // dialog.
        send.performClick()

        waitFor { latestDialog()?.isShowing == true }
        assertEquals(activity.getString(R.string.fail_to_send), latestDialog()!!.title())
        assertEquals("No user is registered with the email address nobody@example.com.", latestDialog()!!.message())
        assertTrue(send.isEnabled)
        // Kept so that the wait below can tell the next dialog apart from this one by identity.
        val failed = latestDialog()!!
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()

        email.text = "alice@example.com"
        send.performClick()
        waitFor { latestDialog() !== failed }
        assertEquals(activity.getString(R.string.account_info_has_been_sent), latestDialog()!!.title())
        assertEquals("We have sent your account information to alice@example.com.", latestDialog()!!.message())
        // The server records the reset against member 1, alice, as the first entry of its resets
        // list.
        assertEquals("1", server.stateList("resets")[0].asJsonObject["user"].asString)
        // Closing the success dialog must also close the screen.
        latestDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { activity.isFinishing }
    }

    @Test
    fun contactUsPrefillsTheMemberAndSendsTheMessage() {
        val client = initApiClient()
        var loggedIn = false
        // Logs in directly through the client so that ContactUsActivity opens with a session
        // present.
        client.login("alice", "secret1") { loggedIn = it.session.userid == "1" }
        waitFor { loggedIn }

        val activity = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        val name = activity.findViewById<TextView>(R.id.name)
        // Name and email are filled in from the member's account after the screen opens, hence the
        // wait.
        waitFor { name.text.toString() == "alice" }
        assertEquals("alice@example.com", activity.findViewById<TextView>(R.id.email).text.toString())

        val send = activity.findViewById<TextView>(R.id.send_button)
        // Sending with an empty message must fail with a dialog and leave the button usable.
        send.performClick()
        waitFor { latestDialog()?.isShowing == true }
        assertEquals(activity.getString(R.string.fail_to_report), latestDialog()!!.title())
        assertEquals("Please enter a message.", latestDialog()!!.message())
        assertTrue(send.isEnabled)

        activity.findViewById<TextView>(R.id.message).text = "The map of Osaka is great"
        send.performClick()
        waitFor { activity.isFinishing }
        assertEquals(activity.getString(R.string.thanks_for_your_feedback), ShadowToast.getTextOfLatestToast())
        // The first entry of the server's messages list holds the text exactly as typed.
        assertEquals("The map of Osaka is great", server.stateList("messages")[0].asJsonObject["message"].asString)
    }

    @Test
    fun rulesShowTheForumRules() {
        // Opened before the API client has finished its first init
        val activity = Robolectric.buildActivity(RulesActivity::class.java).setup().get()
        val rules = activity.findViewById<TextView>(R.id.rules)
        waitFor { rules.text.isNotEmpty() }
        // The expected text has the rules run together with no separator between them.
        assertEquals("Be kind to other travellers.Write about places you have been to.No advertising.", rules.text.toString())
    }
}
