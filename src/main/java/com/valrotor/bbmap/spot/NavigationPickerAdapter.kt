/*
 * Holds the ApplicationInfo of each supported navigation app found on the device and binds its
 * label and icon into list rows. A tap on a row passes that app to onItemSelected. The list is
 * filled once in init, Google Maps first, and never changes, so getItemCount is 0, 1 or 2. Binding
 * stores the ApplicationInfo in the row's tag, and the click listener made with the view reads it
 * back. One listener per view therefore serves whichever row is bound to it.
 */
package com.valrotor.bbmap.spot

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valrotor.bbmap.R

class NavigationPickerAdapter(val packageManager: PackageManager, val onItemSelected: (ApplicationInfo) -> Unit) : RecyclerView.Adapter<NavigationPickerItemViewHolder>() {
    private val data = ArrayList<ApplicationInfo>()

    init {
        try {
            // A missing app throws NameNotFoundException, which is caught and skipped so the list
            // holds only installed apps.
            data.add(packageManager.getApplicationInfo(NavigationPicker.PACKAGE_NAME_GMAPS, 0))
        } catch (e: PackageManager.NameNotFoundException) {
        }
        try {
            data.add(packageManager.getApplicationInfo(NavigationPicker.PACKAGE_NAME_MAPS_ME, 0))
        } catch (e: PackageManager.NameNotFoundException) {

        }
    }

    override fun onBindViewHolder(holder: NavigationPickerItemViewHolder, position: Int) {
        data[position].run {
            holder.textView.text = this.loadLabel(packageManager)
            holder.imageView.setImageDrawable(this.loadIcon(packageManager))
            // The click listener from onCreateViewHolder reads this tag; rebinding a recycled view
            // replaces it.
            holder.itemView.tag = this
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavigationPickerItemViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.navi_picker_list_item, parent, false)
        view.setOnClickListener {
            // The safe cast yields null for a view that has no bound app yet, and such a tap is
            // ignored.
            val applicationInfo = it.tag as? ApplicationInfo
            if (applicationInfo != null) {
                onItemSelected(applicationInfo)
            }
        }
        return NavigationPickerItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
