/*
 * Binds one thread row: stores the thread, fills the title, forum meta, preview, user name and
 * user info, and loads the photo and avatar with Glide, hiding each image view whose URL is empty.
 * The click listener set at construction reads the stored thread, so a click reports whichever
 * thread was bound last.
 */
package com.valrotor.bbmap.spot

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrotor.bbmap.R
import com.fenrovo.model.ThreadSummary
import com.bumptech.glide.Glide
import com.facebook.ads.NativeAd

class SpotThreadViewHolder(itemView: View,
                           private val onThreadClickListener: (thread: ThreadSummary)->Unit
) : RecyclerView.ViewHolder(itemView) {

    var thread : ThreadSummary? = null
    var imageViewPhoto: ImageView = itemView.findViewById(R.id.photo)
    var textViewTitle: TextView = itemView.findViewById(R.id.title)
    var textViewForum: TextView = itemView.findViewById(R.id.forum)
    var textViewPreview: TextView = itemView.findViewById(R.id.preview)
    var textViewUserName: TextView = itemView.findViewById(R.id.user_name)
    var textViewUserInfo: TextView = itemView.findViewById(R.id.user_info)
    var imageViewAvatar: ImageView = itemView.findViewById(R.id.avatar)
    private var nativeAd: NativeAd? = null

    init {
        // Does nothing until bind has run, since thread starts out null.
        itemView.setOnClickListener { thread?.let { onThreadClickListener(it) }}
    }

    fun bind(thread: ThreadSummary) {

        // Stored before the views are filled, so the click handler passes on the thread that is
        // being shown.
        this.thread = thread
        itemView.apply {
            val context = itemView.context
            textViewTitle.text = thread.getFormattedTitle(context)
            textViewForum.text = thread.getFormattedMeta()
            textViewPreview.text = thread.getFormattedPreview(context)

            textViewUserName.text = thread.username
            // Prefixed with a space and a middle dot to set it apart from the user name.
            textViewUserInfo.text = " · ${thread.userinfo}"

            // Hidden when the URL is null or empty; Glide is still called either way, which
            // replaces any earlier request on this recycled view.
            imageViewPhoto.visibility = if (TextUtils.isEmpty(thread.image)) View.GONE else View.VISIBLE
            Glide
                .with(itemView.context)
                .load(thread.image)
                .into(imageViewPhoto)

            // Same rule as the photo: an empty avatar URL hides the view, but the load still runs.
            imageViewAvatar.visibility = if (TextUtils.isEmpty(thread.avatar)) View.GONE else View.VISIBLE
            Glide
                .with(itemView.context)
                .load(thread.avatar)
                .into(imageViewAvatar)
        }
    }
}
