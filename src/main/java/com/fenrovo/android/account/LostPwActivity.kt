/*
 * Lets a user ask for their account info to be emailed: the send button reads the trimmed address,
 * waits for the API client's init, calls emailPassword, and shows a dialog with the result. The
 * button stays disabled while a request is pending.
 */
package com.fenrovo.android.account

import android.os.Bundle
import com.fenrovo.android.R
import com.fenrovo.android.databinding.LostPwActivityBinding
import com.fenrovo.android.ui.MyBaseActivity
import com.fenrovo.android.vbapi.VbApiClient
import com.fenrovo.android.vbapi.VbApiClientOnInitListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class LostPwActivity : MyBaseActivity() {

	private lateinit var _binding: LostPwActivityBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		_binding = LostPwActivityBinding.inflate(layoutInflater)
		setContentView(_binding.root)

		supportActionBar?.setDisplayHomeAsUpEnabled(true)

		_binding.sendButton.setOnClickListener {
			sendPassword()
		}
	}

	private fun sendPassword() {
		val email = _binding.email.text.toString().trim()
		// A blank address returns before the button is disabled, so the button stays usable.
		if (email.isBlank())
			return

		_binding.sendButton.isEnabled = false

		val apiClient = VbApiClient.getInstance(applicationContext)
		// Sent only once the API client has finished its init; before that it would send nothing.
		apiClient.addOnInitListener(object : VbApiClientOnInitListener {
		override fun onInit() {
		apiClient.emailPassword(email, {

				// Success is only errormessage equal to redirect_lostpw; a null response counts as
				// failure.
				val success = it.response?.errormessage == "redirect_lostpw"
				if (success) {
					val mgs = String.format(
						getString(R.string.account_info_has_been_sent_desc),
						email
					)
					// Closing this dialog finishes the activity, so the button is never re-enabled
					// on success.
					MaterialAlertDialogBuilder(this@LostPwActivity)
						.setTitle(R.string.account_info_has_been_sent)
						.setMessage(mgs)
						.setNegativeButton(R.string.close) { _, _ ->
							finish()
						}
						.create()
						.show()
				} else {
					// Empty message when the response or its errormessage is null.
					val msg = it.response?.errormessage ?: ""
					MaterialAlertDialogBuilder(this@LostPwActivity)
						.setTitle(R.string.fail_to_send)
						.setMessage(msg)
						.setNegativeButton(R.string.close) { _, _ ->
							// nothing
						}
						.create()
						.show()
					// Re-enabled only on failure, so the user can correct the address and retry.
					_binding.sendButton.isEnabled = true
				}
			})
		}
		})
	}

}
