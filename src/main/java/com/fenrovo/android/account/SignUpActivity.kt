/*
 * Sign-up screen that checks the user name on every edit, registers the account through
 * VbApiClient and then logs in with the same credentials. The text watcher and register() share
 * mUserNameVerify: the watcher clears it and refills it with the check for the current text, and
 * register() does nothing unless it holds a valid result. register() waits for the client's init
 * listener before calling register_addmember. On success, login() runs and its callback shows the
 * success dialog; on failure, the button is re-enabled and an error dialog appears.
 */
package com.fenrovo.android.account

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Toast
import com.fenrovo.android.BzSettings
import com.fenrovo.android.R
import com.fenrovo.android.databinding.RegisterActivityBinding
import com.fenrovo.android.models.UserNameVerify
import com.fenrovo.android.ui.MyBaseActivity
import com.fenrovo.android.utils.FA
import com.fenrovo.android.vbapi.VbApiClient
import com.fenrovo.android.vbapi.VbApiClientOnInitListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class SignUpActivity : MyBaseActivity() {
  private lateinit var mApiClient: VbApiClient
  private lateinit var _binding: RegisterActivityBinding
  /**
   * Null while no check result matches the current user name text, which makes register() return
   * without doing anything.
   */
  private var mUserNameVerify: UserNameVerify? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    _binding = RegisterActivityBinding.inflate(layoutInflater)
    setContentView(_binding.root)

    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    mApiClient = VbApiClient.getInstance(applicationContext)
    mApiClient.register {}
    _binding.registerButton.setOnClickListener {
      register()
    }

    // make the trailing rules text clickable
    val rulesString = _binding.rulesPrompt.text
    val ss = SpannableStringBuilder(rulesString)
    val rules = getString(R.string.rules)
    val clickableSpan: ClickableSpan = object : ClickableSpan() {
      override fun onClick(widget: View) {
        val intent = Intent()
        intent.setClass(widget.context, RulesActivity::class.java)
        widget.context.startActivity(intent)
      }

      override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
      }
    }
    // The span covers the last rules.length characters of the prompt, so it relies on the prompt
    // text ending with the rules string; a 30-character prompt and a 5-character rules string give
    // the span 25 to 30.
    ss.setSpan(
      clickableSpan,
      _binding.rulesPrompt.text.length - rules.length,
      _binding.rulesPrompt.text.length,
      Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
    _binding.rulesPrompt.text = ss
    // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
    _binding.rulesPrompt.movementMethod = LinkMovementMethod.getInstance()

    _binding.username.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
      override fun afterTextChanged(editable: Editable) {
        // Every edit sends a check, and only a result for the current text is kept for register().
        val name = _binding.username.text.toString()
        // Cleared before the request so that register() cannot act on the previous name's result
        // while the new check is pending.
        mUserNameVerify = null
        mApiClient.verifyUserName(name) { result ->
          if (name != _binding.username.text.toString()) return@verifyUserName
          mUserNameVerify = result
          if (result?.valid == true) {
            _binding.usernameLayout.error = null
          } else {
            // An invalid name shorter than 2 characters shows the server's message; a longer
            // invalid name shows the conflict string instead.
            if (_binding.username.length() < 2) {
              _binding.usernameLayout.error = result?.message
            } else {
              _binding.usernameLayout.error = getString(R.string.username_conflict)
            }
          }
        }
      }
    })
  }

  fun register() {
    val myUserNameVerify = mUserNameVerify ?: return
    if (!myUserNameVerify.valid) return
    // Disabled to block repeat submissions; only the failure branch turns it back on, so after
    // success it stays off until the dialog finishes the activity.
    _binding.registerButton.isEnabled = false

    // The user name and email are trimmed but the password is not; login() reads the fields the
    // same way, so it signs in with what was registered.
    val username = _binding.username.text.toString().trim()
    val password = _binding.password.text.toString()
    val email = _binding.email.text.toString().trim()
    mApiClient.addOnInitListener(object : VbApiClientOnInitListener {
      override fun onInit() {
        mApiClient.register_addmember(
          username,
          password,
          email
        ) { result ->
          if (result.response.isSuccessful()) {
            // The success dialog is shown from the login callback, which runs whether or not the
            // login succeeded; its message is the registration response's errormessage.
            login {
              MaterialAlertDialogBuilder(this@SignUpActivity)
                .setTitle(R.string.register_successfully)
                .setMessage(result.response.errormessage)
                .setCancelable(false)
                .setPositiveButton(R.string.close) { _, _ ->
                  finish()
                }
                .show()
            }

            val bundle = Bundle()
            // The event is logged with an empty bundle, and only when FA.fa is not null.
            FA.fa?.logEvent("sign_up", bundle)
          } else {
            _binding.registerButton.isEnabled = true
            MaterialAlertDialogBuilder(this@SignUpActivity)
              .setTitle(R.string.fail_to_register)
              .setMessage(result.response.getErrorMessage())
              .setPositiveButton(R.string.close) { _, _ ->
              }
              .show()
          }
        }
      }
    })
  }

  fun login(callback: () -> Unit) {
    val username = _binding.username.text.toString().trim()
    val password = _binding.password.text.toString()
    // A login counts as successful only when errormessage equals "redirect_login" and the session
    // user id is not "0".
    mApiClient.login(username, password) { loginResult ->
      if (loginResult.response.errormessage == "redirect_login" && loginResult.session.userid != "0") {
        // successfully.
        val msg = String.format(getString(R.string.pattern_welcome), username)
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
        // RESULT_OK is set only here, so callers see it only after a successful login.
        setResult(RESULT_OK)
        BzSettings.updateLoggedInUserInfo(
          this,
          loginResult.session.userid,
          username,
          "",
          ""
        )
        sendBroadcast(Intent("com.fenrovo.android.intent.ACTION_ACCOUNT_STATE_CHANGE"))
      }
      // Called in both cases, so the registration dialog appears even when the login check fails.
      callback()
    }
  }
}
