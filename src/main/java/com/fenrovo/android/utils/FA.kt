package com.fenrovo.android.utils

import com.google.firebase.analytics.FirebaseAnalytics
import com.zenbevio.android.common.ui.BaseApplication

/**
 * Short access to the application's FirebaseAnalytics (null before the application starts).
 */
object FA {
    val fa: FirebaseAnalytics?
        get() = BaseApplication.firebaseAnalytics
}
