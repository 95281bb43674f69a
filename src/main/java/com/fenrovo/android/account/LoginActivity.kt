/*
 * Sign-in screen. It logs in through VbApiClient, or sends the user to sign-up or password
 * recovery. login disables the sign-in button and reads the entered credentials. It waits for the
 * client's init before calling login. Success is decided by two fields in the reply; it then
 * stores the user in BzSettings, broadcasts an account-state change and logs an analytics event.
 * Sign-up is opened for a result, and an OK result from it closes this screen as well.
 */
package com.fenrovo.android.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.android.volley.Response
import com.fenrovo.android.BzSettings
import com.fenrovo.android.R
import com.fenrovo.android.databinding.LoginActivityBinding
import com.fenrovo.android.models.LoginResult
import com.fenrovo.android.ui.MyBaseActivity
import com.fenrovo.android.utils.FA
import com.fenrovo.android.vbapi.VbApiClient
import com.fenrovo.android.vbapi.VbApiClientOnInitListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics

class LoginActivity : MyBaseActivity() {
    private lateinit var _binding: LoginActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = LoginActivityBinding.inflate(layoutInflater)
        setContentView(_binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        _binding.signInButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                login()
            }
        })

        _binding.signUpButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent()
                intent.setClass(this@LoginActivity,SignUpActivity::class.java)
                // REQUEST_REGISTER tags this launch so onActivityResult can recognise the sign-up
                // result.
                startActivityForResult(intent,REQUEST_REGISTER)
            }
        })

        _binding.lostPwButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent()
                intent.setClass(this@LoginActivity,LostPwActivity::class.java)
                startActivity(intent)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a finished registration closes the login screen; cancelling sign-up leaves the user
        // here.
        if (requestCode == REQUEST_REGISTER && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    fun login() {
        _binding.signInButton.isEnabled = false
        val instance = VbApiClient.getInstance(applicationContext)
        // The username is trimmed but the password is not, so leading or trailing spaces in a
        // password are sent as typed.
        val userName = _binding.username.text.toString().trim()
        val password = _binding.password.text.toString()

        instance.addOnInitListener(object : VbApiClientOnInitListener {
            override fun onInit() {
                instance.login(userName,password, object : Response.Listener<LoginResult> {
                    override fun onResponse(result: LoginResult) {
                        // Both checks must hold. For example, an errormessage of "redirect_login"
                        // with userid "0" takes the failure branch, and the dialog then shows
                        // "redirect_login".
                        if (result.response.errormessage == "redirect_login" && result.session.userid != "0") {
                            //Successful
                            // Show a toast if successful
                            val pat = getString(R.string.pattern_welcome)
                            // The welcome pattern is filled with the trimmed username, not the
                            // name returned by the server.
                            val s = String.format(pat,userName)
                            Toast.makeText(this@LoginActivity,s, Toast.LENGTH_LONG).show()
                            // finish only schedules the close, so the settings update, broadcast
                            // and analytics below still run.
                            finish()

                            // Update login info
                            BzSettings.updateLoggedInUserInfo(this@LoginActivity,result.session.userid,userName,"","")
                            // Other parts of the app listening for this action can refresh their
                            // account-dependent state.
                            sendBroadcast(Intent("com.fenrovo.android.intent.ACTION_ACCOUNT_STATE_CHANGE"))

                            val params = Bundle()
                            // If FA.fa is null, no login event is logged; the bundle is sent
                            // empty.
                            FA.fa?.logEvent(FirebaseAnalytics.Event.LOGIN,params)
                        }
                        else {
                            val builder = MaterialAlertDialogBuilder(this@LoginActivity)
                            builder.setTitle(R.string.fail_to_login)
                            builder.setMessage(result.response.errormessage)
                            builder.setPositiveButton(R.string.close) { dialog, which -> }
                            builder.show()
                            // The button is enabled again so the user can correct the input and
                            // retry.
                            _binding.signInButton.isEnabled = true
                        }
                    }
                })
            }
        })
    }

    companion object {
        const val REQUEST_REGISTER = 100
    }
}
