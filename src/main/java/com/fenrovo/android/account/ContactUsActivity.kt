/*
 * Contact form screen that prefills the user's name and email, then sends a message through the
 * shared VbApiClient. Every API call is wrapped in an init listener, so it runs only after the
 * client reports it is ready. The send button is disabled while a request is pending. A successful
 * reply shows a toast and closes the screen. A failed reply shows a dialog with the server's error
 * messages and re-enables the button. Both fields are lateinit and are set in onCreate before any
 * listener can use them.
 */
package com.fenrovo.android.account

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.android.volley.Response
import com.fenrovo.android.R
import com.fenrovo.android.databinding.ContactusActivityBinding
import com.fenrovo.android.models.ContactUsResult
import com.fenrovo.android.ui.MyBaseActivity
import com.fenrovo.android.vbapi.VbApiClient
import com.fenrovo.android.vbapi.VbApiClientOnInitListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ContactUsActivity : MyBaseActivity() {
    private lateinit var _binding: ContactusActivityBinding
    private lateinit var mApiClient: VbApiClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ContactusActivityBinding.inflate(layoutInflater)
        setContentView(_binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mApiClient = VbApiClient.getInstance(applicationContext)
        // Called with only a listener, and the result is used to prefill the name and email
        // fields.
        // Sent only once the API client has finished its init; before that it would send nothing.
        mApiClient.addOnInitListener(object : VbApiClientOnInitListener {
        override fun onInit() {
        // The reply only overwrites the name and email fields, so text the user typed before it
        // arrives is replaced.
        mApiClient.sendmessage(object : Response.Listener<ContactUsResult> {
            override fun onResponse(result: ContactUsResult) {
                _binding.email.setText(result.response.email)
                _binding.name.setText(result.response.name)
            }
        })
        }
        })

        _binding.sendButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Disabling the button stops repeated taps from queuing duplicate submissions;
                // only the failure branch turns it back on.
                _binding.sendButton.isEnabled = false
                // A new init listener is registered on every tap that reaches this point.
                mApiClient.addOnInitListener(object : VbApiClientOnInitListener {
                override fun onInit() {
                // The field texts are read when onInit runs, not when the button was tapped.
                mApiClient.docontactus(_binding.name.text.toString(),_binding.email.text.toString(),_binding.message.text.toString(), object : Response.Listener<ContactUsResult> {
                    override fun onResponse(result: ContactUsResult) {
                        if (result.response.isSuccessful) {
                            Toast.makeText(this@ContactUsActivity,R.string.thanks_for_your_feedback, Toast.LENGTH_SHORT).show()
                            // The toast is shown before finish, so it stays visible after the
                            // screen closes.
                            finish()
                        }
                        else {
                            val builder = MaterialAlertDialogBuilder(this@ContactUsActivity)
                            builder.setTitle(R.string.fail_to_report)
                            builder.setMessage(result.response.errorMessages)
                            // The close button has an empty handler, so tapping it only dismisses
                            // the dialog.
                            builder.setPositiveButton(R.string.close) { dialog, which -> }
                            builder.show()
                            // Re-enabling lets the user edit the form and try again after a
                            // failure.
                            _binding.sendButton.isEnabled = true
                        }
                    }
                })
                }
                })
            }
        })
    }
}
