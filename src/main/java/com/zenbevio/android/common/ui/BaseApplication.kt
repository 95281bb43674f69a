package com.zenbevio.android.common.ui

import android.app.Application
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Holds the one FirebaseAnalytics instance; BzApplication.firebaseAnalytics and FA.fa read this one.
 */
open class BaseApplication : Application() {
    companion object {
        /**
         * Stays null until the application's onCreate has set it.
         */
        var firebaseAnalytics: FirebaseAnalytics? = null
    }
}
