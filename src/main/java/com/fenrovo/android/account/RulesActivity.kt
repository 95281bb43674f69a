/*
 * Shows the forum rules: once the API client is initialised, it calls register and puts the rules
 * description from the returned phrases into the rules text view.
 */
package com.fenrovo.android.account

import android.os.Bundle
import com.fenrovo.android.databinding.RulesActivityBinding
import com.fenrovo.android.ui.MyBaseActivity
import com.fenrovo.android.vbapi.VbApiClient
import com.fenrovo.android.vbapi.VbApiClientOnInitListener

class RulesActivity : MyBaseActivity() {

	private lateinit var _binding: RulesActivityBinding

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		_binding = RulesActivityBinding.inflate(layoutInflater)
		setContentView(_binding.root)

		supportActionBar?.setDisplayHomeAsUpEnabled(true)

		val apiClient = VbApiClient.getInstance(applicationContext)
		// Sent only once the API client has finished its init; before that it would send nothing.
		apiClient.addOnInitListener(object : VbApiClientOnInitListener {
			override fun onInit() {
				apiClient.register {
					// A null vbphrase or description sets null text, so the view is empty; <br/>
					// tags are dropped, not turned into line breaks.
					_binding.rules.text = it.vbphrase
						?.forum_rules_description
						?.replace("<br/>", "")
						?.trim()
				}
			}
		})
	}

}
