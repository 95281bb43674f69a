package com.fenrovo.android.ui

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle

import com.zenbevio.android.common.ui.BaseActivity
import com.zenbevio.android.common.ui.BaseApplication

open class MyBaseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onResume() {
        super.onResume()
        // Skipped when firebaseAnalytics is null, so the screen is then not reported.
        BaseApplication.firebaseAnalytics?.setCurrentScreen(this, javaClass.simpleName, null)
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        overrideConfiguration?.let {
            // Take the base configuration but keep the requested ui mode
            val uiMode = it.uiMode
            // setTo overwrites every field, uiMode included, so uiMode must be read before this
            // call and restored after it.
            it.setTo(baseContext.resources.configuration)
            it.uiMode = uiMode
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
