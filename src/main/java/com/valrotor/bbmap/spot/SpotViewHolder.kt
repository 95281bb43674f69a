/*
 * Binds one spot row. It fills the text fields, hiding each one that has no text, and sets the
 * type icon, distance, save state and photo. setSpot records the bound spot, and the row and
 * save-button click handlers read it when clicked. A photo given as a local file URI is checked on
 * a background AsyncTask and applied only if the holder still shows the same spot. Otherwise
 * spot.photo is loaded directly.
 */
package com.valrotor.bbmap.spot

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valrotor.bbmap.R
import com.valrotor.bbmap.db.entity.SpotsEntity
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.LatLng

import java.io.File
import java.net.URI

class SpotViewHolder(itemView: View,
                     private val onSpotClickListener: (spot: SpotWithMeta)->Unit,
                     private val onSaveSpotButtonClickListener: (buttonSave: View, spot: SpotWithMeta)->Unit
) : RecyclerView.ViewHolder(itemView) {
    
    var spot : SpotWithMeta? = null
    var imageViewPhoto : ImageView = itemView.findViewById(R.id.photo)
    var imageViewType : ImageView = itemView.findViewById(R.id.type)
    var textViewTitle : TextView = itemView.findViewById(R.id.title)
    var textViewSubtitle : TextView = itemView.findViewById(R.id.subtitle)
    var textViewTopLabel : TextView = itemView.findViewById(R.id.toplabel)
    var textViewDistance : TextView = itemView.findViewById(R.id.distance)
    var buttonSave : ImageView = itemView.findViewById(R.id.button_save)
    var textViewHotelinfo : TextView = itemView.findViewById(R.id.hotelinfo)
    var textViewDesc : TextView = itemView.findViewById(R.id.desc)
    var buttonUnpin : View = itemView.findViewById(R.id.button_unpin)
    var noteSection : View = itemView.findViewById(R.id.note_section)
    var textViewNoteContent : TextView = itemView.findViewById(R.id.note_content)

    /**
     * The listeners are attached once per holder and read spot at click time. They act on the
     * latest bound spot and do nothing before the first setSpot.
     */
    init {
        itemView.setOnClickListener {
            spot?.let { onSpotClickListener(it) }
        }
        buttonSave.setOnClickListener { view ->
            spot?.let { onSaveSpotButtonClickListener(view, it) }
        }
    }

    private var mImageViewWidth: Int = itemView.resources.getDimensionPixelSize(R.dimen.spot_photo_width)

    /**
     * myLocation and pinnedSpot only feed the distance text. The photo may be set after this
     * method returns.
     */
    fun setSpot(spot: SpotWithMeta, myLocation: LatLng?, pinnedSpot: SpotsEntity?) {

        val context = textViewTitle.context

        textViewTitle.text = spot.title

        textViewSubtitle.visibility = if (TextUtils.isEmpty(spot.subtitle)) View.GONE else  View.VISIBLE
        textViewSubtitle.text = spot.subtitle

        textViewTopLabel.visibility = if (TextUtils.isEmpty(spot.toplabel)) View.GONE else  View.VISIBLE
        textViewTopLabel.text = spot.toplabel

        // distance
        SpotHelper.populateSpotDistance(textViewDistance, spot, myLocation, pinnedSpot, true)

        textViewDesc.visibility = if (TextUtils.isEmpty(spot.desc)) View.GONE else  View.VISIBLE
        textViewDesc.text = spot.desc

        imageViewType.setImageResource(SpotHelper.getSpotTypeIconResId(spot))

        // save button
        buttonSave.tag = spot
        buttonSave.isSelected = spot.save
        textViewHotelinfo.visibility = if (TextUtils.isEmpty(spot.hotelinfo)) View.GONE else  View.VISIBLE
        textViewHotelinfo.text = spot.hotelinfo
        // isNullOrBlank also hides a note made only of spaces, unlike the isEmpty checks above.
        noteSection.visibility = if (spot.note.isNullOrBlank()) View.GONE else View.VISIBLE
        textViewNoteContent.text = spot.note
        buttonUnpin.visibility = View.GONE

        // Set before the photo task starts, so the task's completion check compares against this
        // bind.
        this.spot = spot

        // photo
        if (!TextUtils.isEmpty(spot.photo_local_uri) && spot.photo_local_uri!!.startsWith("file")) {
            @SuppressLint("StaticFieldLeak")
            class CheckFileExistsTask: AsyncTask<String, Void, Boolean>() {
                override fun doInBackground(vararg url: String?): Boolean {
                    // File(URI) accepts only absolute file-scheme URIs. The check runs off the
                    // main thread so disk access does not block binding.
                    return File(URI.create(url[0])).exists()
                }

                override fun onPostExecute(exists: Boolean) {
                    super.onPostExecute(exists)
                    // Holders are recycled. If setSpot ran again for a different spot before this
                    // finished, the reference differs and the stale result is dropped.
                    if (this@SpotViewHolder.spot !== spot) return
                    if (exists) {
                        Glide
                            .with(context)
                            .load(spot.photo_local_uri)
                            .into(imageViewPhoto)
                    } else {
                        // The cast gives Glide a null String model, so this request replaces
                        // whatever the view held from an earlier bind.
                        Glide
                            .with(context)
                            .load(null as? String)
                            .into(imageViewPhoto)
                    }
                }
            }

            CheckFileExistsTask().execute(spot.photo_local_uri)
        } else {
            if (!TextUtils.isEmpty(spot.photo)) {
                Glide
                    .with(context)
                    .load(spot.photo)
                    .into(imageViewPhoto)
            } else {
                // This is the same null load, for spots that have neither a local file URI nor a
                // remote photo.
                Glide
                    .with(context)
                    .load(null as? String)
                    .into(imageViewPhoto)
            }
        }
    }
}
