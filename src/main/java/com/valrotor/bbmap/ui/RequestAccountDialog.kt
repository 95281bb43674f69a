/*
 * Builds an alert saying an account is needed. Its title is the action string passed to
 * newInstance, and its login button starts LoginActivity, while cancel only dismisses the alert.
 */
package com.valrotor.bbmap.ui

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.valrotor.bbmap.R
import com.fenrovo.android.account.LoginActivity

/**
 * Tells that the action (its name is the title) needs an account and offers the login screen.
 */
class RequestAccountDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setTitle(arguments?.getString(ARG_ACTION))
            .setMessage(R.string.sign_in_bbkz_account_desc)
            .setPositiveButton(R.string.login) { _, _ ->
                startActivity(Intent(requireContext(), LoginActivity::class.java))
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        private const val ARG_ACTION = "action"

        @JvmStatic
        fun newInstance(action: String?): RequestAccountDialog {
            return RequestAccountDialog().apply {
                // The action is kept in the fragment arguments so it is still there when the
                // fragment manager recreates the dialog; a null action gives a dialog with no
                // title.
                arguments = Bundle().apply { putString(ARG_ACTION, action) }
            }
        }
    }
}
