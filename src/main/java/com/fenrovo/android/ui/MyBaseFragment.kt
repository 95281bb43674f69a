/*
 * Reports each resumed fragment to Firebase Analytics as the current screen, under the name
 * returned by the overridable getCurrentScreenName.
 */
package com.fenrovo.android.ui

import androidx.fragment.app.Fragment

import com.zenbevio.android.common.ui.BaseApplication

open class MyBaseFragment : Fragment() {

    override fun onResume() {
        super.onResume()
        setCurrentScreen()
    }

    open fun getCurrentScreenName(): String {
        return javaClass.simpleName
    }

    private fun setCurrentScreen() {
        // Skipped while the fragment has no activity.
        activity?.let { activity ->
            BaseApplication.firebaseAnalytics?.setCurrentScreen(activity, getCurrentScreenName(), null)
        }
    }
}
