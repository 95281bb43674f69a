/*
 * Binds one offline map row. It sets the title, the subtitle, the lock button, a state icon, and a
 * secondary line built from the map's size text plus a state suffix. The views are looked up once
 * per holder. setOfflineMap rewrites every one of those views, so a recycled holder keeps no text
 * or icon from its previous map. The menu button is exposed so the adapter can attach its tag and
 * click listener.
 */
package com.valrotor.bbmap.offline

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrotor.bbmap.R
import com.valrotor.bbmap.db.entity.OfflineMapEntity

class MapListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var mImageViewState: ImageView = itemView.findViewById(R.id.image_state)
    var mButtonLock: View = itemView.findViewById(R.id.button_lock)
    var mTextViewPrimary: TextView = itemView.findViewById(R.id.text_primary)
    var mTextViewSubtitle: TextView = itemView.findViewById(R.id.text_subtitle)
    var mTextViewSecondary: TextView = itemView.findViewById(R.id.text_secondary)
    var mButtonMore: View = itemView.findViewById(R.id.button_menu)

    fun setOfflineMap(offlineMap: OfflineMapEntity) {
        mTextViewPrimary.text = offlineMap.title

        // The builder starts with the size text and gets at most a state label and one
        // parenthesised note appended, which then becomes the secondary line.
        val sizeLabel = StringBuilder(offlineMap.sizeText)


        val context = itemView.context

        // states 4 and 6 show the map as downloaded, 1 as waiting, 2 as downloading
        val iconResource = when {
            offlineMap.state == 4 || offlineMap.state == 6 -> {
                sizeLabel.append(" - " + context.getString(R.string.title_downloaded))
                if (offlineMap.hasUpdate) {
                    sizeLabel.append(" (" + context.getString(R.string.title_updatable) + ")")
                }
                R.drawable.ic_checkok
            }
            offlineMap.state == 1 -> {
                sizeLabel.append(" - " + context.getString(R.string.title_waiting))
                R.drawable.ic_cloud_download
            }
            offlineMap.state == 2 -> {
                sizeLabel.append(" - " + context.getString(R.string.title_downloading))
                // The size check keeps the percentage from dividing by zero. For example, 250
                // downloaded of a total of 1000 gives 250 * 100 / 1000 = 25, shown as "(25%)".
                if (offlineMap.state == 2 && offlineMap.total_size > 0) {
                    val downloadPercent = offlineMap.total_downloaded_size * 100 / offlineMap.total_size
                    sizeLabel.append(" (").append(downloadPercent).append("%").append(")")
                }
                R.drawable.ic_cloud_download

            }
            else -> {
                R.drawable.ic_cloud_download
            }
        }


        mButtonLock.visibility = if (offlineMap.isDonationNeeded(context)) View.VISIBLE else View.GONE

        // TextUtils.isEmpty is true for both null and "", so a missing subtitle hides the view
        // instead of leaving a blank line.
        mTextViewSubtitle.visibility = if (TextUtils.isEmpty(offlineMap.subtitle)) View.GONE else View.VISIBLE

        mTextViewSubtitle.text = offlineMap.subtitle

        mTextViewSecondary.text = sizeLabel.toString()

        mImageViewState.setImageResource(iconResource)

    }

}
