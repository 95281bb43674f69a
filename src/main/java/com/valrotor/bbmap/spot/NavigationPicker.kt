/*
 * Shows a bottom sheet that lists the installed navigation apps and reports the one the user taps
 * through onSelectApp. setupDialog sets the sheet's layout and gives its list a vertical layout
 * manager. It then hands the package manager to NavigationPickerAdapter, whose click callback
 * forwards to onSelectApp. The companion check tells callers whether there is any choice to offer.
 */
package com.valrotor.bbmap.spot

import android.app.Dialog
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrotor.bbmap.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class NavigationPicker : BottomSheetDialogFragment() {

    lateinit var mRecyclerView: RecyclerView
    var onSelectApp: ((ApplicationInfo) -> Unit)? = null

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        dialog.setContentView(R.layout.nav_picker_view)
        mRecyclerView = dialog.findViewById(R.id.recyclerview)
        mRecyclerView.layoutManager = LinearLayoutManager(dialog.context)
        mRecyclerView.adapter = NavigationPickerAdapter(dialog.context.packageManager) {
            // onSelectApp is read at tap time, so it can be set after the dialog is built; if it
            // is still null, taps do nothing.
            onSelectApp?.invoke(it)
        }
    }

    companion object {
        val PACKAGE_NAME_GMAPS = "com.google.android.apps.maps"
        val PACKAGE_NAME_MAPS_ME = "com.mapswithme.maps.pro"

        /**
         * True only when both known packages are installed: with one installed the count is 1, so
         * the result is false.
         */
        fun hasMultipleOptions(packageManager: PackageManager): Boolean {
            return arrayOf(
                PACKAGE_NAME_GMAPS,
                PACKAGE_NAME_MAPS_ME
            ).mapNotNull {
                try {
                    packageManager.getPackageInfo(it, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    // getPackageInfo throws for a missing package, so it becomes null here and
                    // mapNotNull drops it from the count.
                    null
                }
            }.count() > 1
        }
    }

}
