/*
 * Puts a SettingsFragment over the whole content area on first creation only; on recreation the
 * fragment manager restores the existing one.
 */
package com.valrotor.bbmap.settings

import android.os.Bundle
import com.valrotor.bbmap.ui.BaseActivity

/**
 * Hosts [SettingsFragment] (R.xml.preferences).
 */
class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, SettingsFragment())
                .commit()
        }
    }
}
