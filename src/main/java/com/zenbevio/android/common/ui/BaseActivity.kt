package com.zenbevio.android.common.ui

import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity

/**
 * Root of the app's activities (ui.BaseActivity, MyBaseActivity, IAPActivity).
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Focuses the view and opens the soft keyboard for it.
     */
    fun showSoftKeyboard(view: View) {
        if (view.requestFocus()) {
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
