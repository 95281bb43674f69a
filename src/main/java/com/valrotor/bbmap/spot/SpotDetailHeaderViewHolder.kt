/*
 * Renders the header row of a spot detail list and turns its buttons into browser, navigation-app
 * or callback actions. The constructor looks up every view once, hides the optional text rows,
 * makes the photo a square and attaches all click listeners. bind() must run before the listeners
 * do anything useful: it stores the spot in mSpot and fills the views, and each listener reads
 * mSpot only when it is clicked. Save, note, map-pin, gazetteer and thread-filter taps go out
 * through the constructor lambdas, and the rest open URLs or other apps directly.
 */
package com.valrotor.bbmap.spot

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.valrotor.bbmap.R
import com.valrotor.bbmap.db.entity.SpotsEntity
import com.valrotor.bbmap.db.view.SearchSugg
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.fenrovo.android.BzSettings
import com.fenrovo.model.SpotDetail
import com.fenrovo.util.AnalyticsHelper
import com.fenrovo.util.ContextUtils
import com.fenrovo.util.GooglePlacePhotosTask
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.common.api.GoogleApiClient

import java.net.URLEncoder

/**
 * A RecyclerView holder that is reused across binds, so bind() must reset every view whose content
 * depends on the spot. The six lambdas are the only way this header reports user actions to its
 * owner.
 */
class SpotDetailHeaderViewHolder(itemView: View,
                                 private val onSaveButtonClickListener: (View, SpotWithMeta) -> (Unit),
                                 private val onEditNoteClickListener: (SpotsEntity) -> (Unit),
                                 private val onPinSpotButtonClickListener: (View, SpotWithMeta) -> (Unit),
                                 private val onGazetteerClick: (SearchSugg) -> (Unit),
                                 private val onThreadTypeClickListener: (type: String) -> (Unit)) : RecyclerView.ViewHolder(itemView) {

    /**
     * Maps a thread-type key to its filter chip. The same keys are passed to
     * onThreadTypeClickListener and compared with the filterType argument of bind().
     */
    private val filterViewsMap: HashMap<String, View> = HashMap()

    /**
     * Null until the first bind(). Listeners that need a spot return early while it is null, and
     * the others only send analytics.
     */
    private var mSpot: SpotWithMeta? = null
    val threadFilterScrollView: HorizontalScrollView
    var imageViewPhoto: ImageView
    var textViewSubtitle: TextView
    /**
     * Declared nullable, so every use goes through a safe call and does nothing when the view is
     * absent.
     */
    var textViewTopLabel: TextView?
    var textViewGazetteer: TextView
    var textViewAddress: TextView
    var textViewHotelInfo: TextView
    var textViewWebsite: TextView
    var textViewPhone: TextView
    var textViewPhotoRef: TextView
    var textViewOpening: TextView
    var textViewDesc: TextView
    var sectionNote: View
    var iconNote : AppCompatImageView
    var textViewNote : TextView
    var buttonEditNote : View
    var buttonSave: View
    var buttonPhotos: View
    var buttonNavi: View
    var buttonMap: View
    var buttonCustomSearch: View
    var buttonAllSearch: View
    var hotelInfoBar: View
    var buttonForum: View

    var forumFilters: View
    var sourceFilters: View

    /**
     * Computed once in init and reused as the Glide target size, so a loaded image matches the
     * on-screen box.
     */
    private var mPhotoWidth: Int
    private var mPhotoHeight: Int

    interface OnGazetteerClickListener {
        fun onGazetteerClick(prediction: SearchSugg)
    }

    init {
        threadFilterScrollView = itemView.findViewById(R.id.thread_filter_scrollview)

        imageViewPhoto = itemView.findViewById(R.id.photo)
        textViewSubtitle = itemView.findViewById(R.id.subtitle)
        textViewTopLabel = itemView.findViewById(R.id.toplabel)
        textViewGazetteer = itemView.findViewById(R.id.gazetteer)
        textViewAddress = itemView.findViewById(R.id.address)
        textViewHotelInfo = itemView.findViewById(R.id.text_hotel_info)
        textViewWebsite = itemView.findViewById(R.id.website)
        textViewPhone = itemView.findViewById(R.id.phone)
        textViewPhotoRef = itemView.findViewById(R.id.photoref)
        textViewOpening = itemView.findViewById(R.id.opening)
        textViewDesc = itemView.findViewById(R.id.desc)
        sectionNote = itemView.findViewById(R.id.section_note)
        iconNote = itemView.findViewById(R.id.image_note)
        textViewNote = itemView.findViewById(R.id.text_note)
        buttonEditNote = itemView.findViewById(R.id.button_edit_note)

        // Starts every optional text row hidden; bind() then shows only the rows that have
        // content.
        textViewSubtitle.visibility = View.GONE
        textViewTopLabel?.visibility = View.GONE
        textViewGazetteer.visibility = View.GONE
        textViewAddress.visibility = View.GONE
        textViewWebsite.visibility = View.GONE
        textViewOpening.visibility = View.GONE
        textViewDesc.visibility = View.GONE
        textViewPhone.visibility = View.GONE
        textViewPhotoRef.visibility = View.GONE
        // Needed so the ClickableSpan built by getWebsiteString receives taps; without a movement
        // method the span draws but does not respond.
        textViewWebsite.setMovementMethod(LinkMovementMethod.getInstance())

        buttonSave = itemView.findViewById(R.id.button_save)
        buttonPhotos = itemView.findViewById(R.id.button_photos)
        buttonNavi = itemView.findViewById(R.id.button_navi)
        buttonMap = itemView.findViewById(R.id.button_map)
        buttonCustomSearch = itemView.findViewById(R.id.button_custom_search)
        buttonAllSearch = itemView.findViewById(R.id.button_all_search)
        hotelInfoBar = itemView.findViewById(R.id.hotel_info_bar)
        buttonForum = itemView.findViewById(R.id.button_forum)
        // Marked selected here and never changed by this class.
        buttonForum.isSelected = true

        forumFilters = itemView.findViewById(R.id.forum_thread_filters)
        sourceFilters = itemView.findViewById(R.id.source_filters)

        // setup photo view
        mPhotoWidth = ContextUtils.getDisplaySize(itemView.context).x * 3 / 4
        mPhotoHeight = mPhotoWidth
        // Assumes the photo view sits in a FrameLayout; any other parent makes this cast throw
        // while the holder is being built.
        val params: FrameLayout.LayoutParams = imageViewPhoto.layoutParams as FrameLayout.LayoutParams
        params.height = mPhotoHeight
        imageViewPhoto.layoutParams = params

        buttonPhotos.setOnClickListener { v ->
            (v.context as? FragmentActivity)?.let { activity ->
                if (ContextUtils.networkRequired(activity)) {
                    // Encoding, URI parsing and starting the activity are wrapped together, so a
                    // failure is printed instead of crashing the click.
                    try {
                        var morephotos = mSpot?.morephotos
                        // When the spot has no dedicated photos URL, an image search on its title
                        // is built instead, using Bing when IS_CHINA is set and Google otherwise.
                        if (morephotos.isNullOrBlank()) {
                            val query = URLEncoder.encode(mSpot?.title, "utf8")
                            morephotos = if (ContextUtils.IS_CHINA) {
                                String.format("https://www.bing.com/images/search?q=%s", query)
                            } else {
                                String.format("https://www.google.com.tw/search?q=%s&source=lnms&tbm=isch", query)
                            }
                        }
                        val url = Uri.parse(morephotos)
                        val intent = ContextUtils.createChromeCustomTabsIntent(activity, url)
                        activity.startActivity(intent)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Sent whenever the context is a FragmentActivity, even if the network check
                // failed and nothing was opened.
                AnalyticsHelper.sendUIEvent("click", "photos")
            }
        }
        buttonNavi.setOnClickListener { v ->
            val spot: SpotWithMeta = mSpot ?: return@setOnClickListener
            (v.context as? FragmentActivity)?.let { activity ->
                val pm = v.context.packageManager
                // The chooser appears only when more than one navigation app is available;
                // otherwise the route opens straight in Google Maps.
                if (NavigationPicker.hasMultipleOptions(pm)) {
                    val picker = NavigationPicker()
                    // Only the two known package names are handled. Any other selection does
                    // nothing and leaves the picker open.
                    picker.onSelectApp = { item ->
                        when (item.packageName) {
                            NavigationPicker.PACKAGE_NAME_GMAPS -> {
                                ContextUtils.launchGoogleMapRoute(activity, spot.lat, spot.lng)
                                picker.dismiss()
                            }
                            NavigationPicker.PACKAGE_NAME_MAPS_ME -> {
                                // The destination is sent as lat_to/lon_to extras with a vehicle
                                // router on this broadcast-style action string.
                                val intent = Intent("com.mapswithme.maps.pro.action.BUILD_ROUTE")
                                intent.putExtra("lat_to", spot.lat)
                                intent.putExtra("lon_to", spot.lng)
                                intent.putExtra("router", "vehicle")
                                activity.startActivity(intent)
                                picker.dismiss()
                            }
                        }
                    }
                    picker.show(activity.supportFragmentManager, null)
                } else {
                    ContextUtils.launchGoogleMapRoute(activity, spot.lat, spot.lng)
                }
                AnalyticsHelper.sendUIEvent("click", "navi")
            }
        }
        // The pin callback needs a bound spot, but the analytics event is sent either way.
        buttonMap.setOnClickListener {
            mSpot?.let { spot ->
                onPinSpotButtonClickListener(it, spot)
            }
            AnalyticsHelper.sendUIEvent("click", "show map")
        }
        buttonSave.setOnClickListener {
            val spot = mSpot ?: return@setOnClickListener
            onSaveButtonClickListener(it, spot)
        }
        buttonCustomSearch.setOnClickListener { v ->
            (v.context as? FragmentActivity)?.apply {
                if (ContextUtils.networkRequired(this)) {
                    // The search page is opened only from inside the listener passed to
                    // chinaGuard, so nothing opens unless chinaGuard invokes it.
                    ContextUtils.chinaGuard(this, DialogInterface.OnClickListener { _, _ ->
                        val query = "gsearch=" + URLEncoder.encode(mSpot?.title, "utf-8")
                        // This button and buttonAllSearch build the same URL except for the embed
                        // value, and they differ only in that value and the analytics label.
                        val url = Uri.parse(String.format("%s/forum/map.php?discover&gtype=spot&embed=1&%s", BzSettings.HOST, query))
                        val intent = ContextUtils.createChromeCustomTabsIntent(this, url)
                        this.startActivity(intent)
                    })
                }
                AnalyticsHelper.sendUIEvent("click", "search blog")
            }
        }
        buttonAllSearch.setOnClickListener { v ->
            (v.context as? FragmentActivity)?.apply {
                if (ContextUtils.networkRequired(this)) {
                    ContextUtils.chinaGuard(this, DialogInterface.OnClickListener { _, _ ->
                        val query = "gsearch=" + URLEncoder.encode(mSpot?.title, "utf-8")
                        val url = Uri.parse(String.format("%s/forum/map.php?discover&gtype=spot&embed=2&%s", BzSettings.HOST, query))
                        val intent = ContextUtils.createChromeCustomTabsIntent(this, url)
                        this.startActivity(intent)
                    })
                }
                AnalyticsHelper.sendUIEvent("click", "search all")
            }
        }
        // Opens spot.photoref, which GooglePhotoTask may have filled in from a photo attribution
        // link.
        textViewPhotoRef.setOnClickListener { v ->
            val spot = mSpot ?: return@setOnClickListener
            (v.context as? FragmentActivity)?.let { activity ->
                try {
                    ContextUtils.chinaGuard(activity, DialogInterface.OnClickListener { _, _ ->
                        val url = Uri.parse(spot.photoref)
                        val intent = ContextUtils.createChromeCustomTabsIntent(activity, url)
                        activity.startActivity(intent)
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                AnalyticsHelper.sendUIEvent("click", "photo source")
            }
        }
        hotelInfoBar.setOnClickListener { v ->
            val spot = mSpot ?: return@setOnClickListener
            (v.context as? FragmentActivity)?.let { activity ->
                val url = Uri.parse(spot.hcurl)
                val intent = ContextUtils.createChromeCustomTabsIntent(activity, url)
                activity.startActivity(intent)
                AnalyticsHelper.sendUIEvent("click", "check hotel price")
            }
        }
        // A SpotWithMeta is passed where the callback expects SpotsEntity, so it must be that
        // entity type or a subtype of it.
        sectionNote.setOnClickListener {
            mSpot?.let { spot ->
                onEditNoteClickListener(spot)
            }
            AnalyticsHelper.sendUIEvent("click", "edit note")
        }
        // thread filter
        filterViewsMap["all"] = itemView.findViewById(R.id.filter_all)
        filterViewsMap["poi"] = itemView.findViewById(R.id.filter_poi)
        filterViewsMap["itinerary"] = itemView.findViewById(R.id.filter_itinerary)
        filterViewsMap["voyage"] = itemView.findViewById(R.id.filter_voyage)
        filterViewsMap["restaurant"] = itemView.findViewById(R.id.filter_restaurant)
        filterViewsMap["hotel"] = itemView.findViewById(R.id.filter_hotel)
        filterViewsMap["transport"] = itemView.findViewById(R.id.filter_transport)
        filterViewsMap["budget"] = itemView.findViewById(R.id.filter_budget)
        filterViewsMap["shopping"] = itemView.findViewById(R.id.filter_shopping)
        filterViewsMap["other"] = itemView.findViewById(R.id.filter_other)
        // The initial selection before the first bind(); bind() resets it every time.
        filterViewsMap["all"]?.isSelected = true

        val iterator = filterViewsMap.keys.iterator()
        while (iterator.hasNext()) {
            val type = iterator.next()
            val view = filterViewsMap[type]!!

            // Each listener captures its own type. A click only reports the type, and the
            // highlighted chip changes on the next bind() with that filterType.
            view.setOnClickListener {
                onThreadTypeClickListener(type)
                AnalyticsHelper.sendUIEvent("click", "thread filter $type")
            }
        }
    }

    /**
     * Copies one spot into the views and leaves nothing from a previous spot visible, because the
     * holder may be recycled.
     */
    fun bind(spot: SpotWithMeta, filterType: String) {
        mSpot = spot

        textViewSubtitle.visibility = if (TextUtils.isEmpty(spot.subtitle)) View.GONE else View.VISIBLE

        // subtitle2 is appended only when subtitle is present. For example, "Old Town" and
        // "Harbour" give "Old Town/ Harbour", while an empty subtitle hides the row even if
        // subtitle2 is set.
        if (!TextUtils.isEmpty(spot.subtitle)) {
            val subtitles = StringBuilder(spot.subtitle ?: "")

            if (!TextUtils.isEmpty(spot.subtitle2)) {
                if (!TextUtils.isEmpty(subtitles.toString()))
                    subtitles.append("/ ")
                subtitles.append(spot.subtitle2)
            }
            textViewSubtitle.setText(subtitles)
        }

        textViewTopLabel?.apply {
            visibility = if (!TextUtils.isEmpty(spot.toplabel)) View.VISIBLE else View.GONE
            setText(spot.toplabel)
        }

        // Hidden first and then shown again below only when hotelinfo is non-empty.
        hotelInfoBar.visibility = View.GONE

        // Clears the previous spot's image right away, so a recycled row never shows a stale photo
        // while the new one loads.
        imageViewPhoto.setImageBitmap(null)
        // The remote photo takes priority, and the local URI is used only when photo is empty.
        val photoStr: String? = if (!TextUtils.isEmpty(spot.photo)) spot.photo else spot.photo_local_uri
        if (!TextUtils.isEmpty(photoStr)) {
            // Glide cannot start a load for a destroyed activity
            if ((itemView.context as? Activity)?.isDestroyed == false) {
                Glide.with(itemView.context)
                        .load(Uri.parse(photoStr))
                        .into(object : SimpleTarget<Drawable>(mPhotoWidth, mPhotoHeight) {
                            override fun onResourceReady(resource: Drawable,
                                                         transition: Transition<in Drawable>?) {
                            // A load can finish after the holder has been rebound to another spot,
                            // so the drawable is applied only if the spot bound now equals the one
                            // that started the load.
                            if (mSpot != null && mSpot == spot)
                                imageViewPhoto.setImageDrawable(resource)
                            }
                        })

            }
        }

        textViewDesc.visibility = if (TextUtils.isEmpty(spot.desc)) View.GONE else View.VISIBLE
        textViewDesc.setText(spot.desc)
        textViewAddress.visibility = if (TextUtils.isEmpty(spot.address)) View.GONE else View.VISIBLE
        textViewAddress.setText(spot.address)

        textViewWebsite.visibility = if (TextUtils.isEmpty(spot.website_short)) View.GONE else View.VISIBLE
        // The row's visibility depends only on website_short, and getWebsiteString returns empty
        // text unless both values are present.
        textViewWebsite.setText(getWebsiteString(spot.website_short, spot.website))

        // Text is replaced only for a non-null gazetteer; with null the row is hidden and keeps
        // its old text.
        textViewGazetteer.visibility = if (spot.gazetteer?.isNotEmpty() == true) View.VISIBLE else View.GONE
        textViewGazetteer.movementMethod = LinkMovementMethod.getInstance()
        spot.gazetteer?.let {
            textViewGazetteer.text = getGazetteerString(it)
        }
        hotelInfoBar.visibility = if (TextUtils.isEmpty(spot.hotelinfo)) View.GONE else View.VISIBLE
        textViewHotelInfo.text = spot.hotelinfo

        textViewOpening.visibility = if (TextUtils.isEmpty(spot.opening)) View.GONE else View.VISIBLE
        textViewOpening.text = spot.opening

        textViewPhone.visibility = if (TextUtils.isEmpty(spot.telephone)) View.GONE else View.VISIBLE
        textViewPhone.text = spot.telephone

        // Only visibility is set here; the text comes from the layout or from GooglePhotoTask.
        textViewPhotoRef.visibility = if (TextUtils.isEmpty(spot.photoref)) View.GONE else View.VISIBLE

        // Clears every chip first so only one stays highlighted; an unknown filterType leaves none
        // selected.
        filterViewsMap.entries.forEach {
            it.value.isSelected = false
        }
        filterViewsMap[filterType]?.isSelected = true

        // Returning to "all" scrolls the chip strip back to its start.
        if (filterType == "all") {
            threadFilterScrollView.scrollTo(0, 0)
        }
        buttonSave.isSelected = mSpot?.save == true

        // A blank or null note gives the plain icon and hides the edit button, and any other note
        // gives the coloured icon.
        val note = mSpot?.note
        textViewNote.text = note
        iconNote.setImageResource(if (note.isNullOrBlank()) R.drawable.ic_inote else R.drawable.ic_inotecolor)
        buttonEditNote.visibility = if (note.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    private fun getWebsiteString(shortUrl: String?, url: String?): CharSequence {
        if (TextUtils.isEmpty(shortUrl) || TextUtils.isEmpty(url)) return ""

        return shortUrl.let {
            SpannableStringBuilder(it).apply {
                setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        val intent = ContextUtils.createChromeCustomTabsIntent(view.context, Uri.parse(url))
                        view.context.startActivity(intent)
                    }
                }, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * Declared inner so the result can reach this holder's views and mSpot when the task
     * completes.
     */
    inner class GooglePhotoTask(client: GoogleApiClient, placeId: String, maxWidth: Int, maxHeight: Int) : GooglePlacePhotosTask(client, placeId, maxWidth, maxHeight) {

        /**
         * Shows the fetched bitmap and, when there is an attribution, renders it from HTML into
         * the photo-ref row.
         */
        override fun onPostExecute(attributedPhoto: AttributedPhoto) {
            super.onPostExecute(attributedPhoto)
            imageViewPhoto.setImageBitmap(attributedPhoto.bitmap)
            if (!TextUtils.isEmpty(attributedPhoto.attribution)) {
                val attributionText = Html.fromHtml(attributedPhoto.attribution.toString())
                textViewPhotoRef.text = attributionText
                textViewPhotoRef.visibility = View.VISIBLE

                // The first link in the attribution becomes the spot's photoref, which the
                // photo-ref click listener later opens. This works by casting mSpot to SpotDetail.
                val spans = attributionText.getSpans(0, attributionText.length, URLSpan::class.java)
                if (spans.size > 0) {
                    (mSpot as SpotDetail?)?.photoref = spans[0].url
                }
            }
        }
    }

    // each title is prepended, so the last entry ends up first
    private fun getGazetteerString(gazetteer: Array<SearchSugg>?): CharSequence {
        // A null array gives empty text, which bind() avoids anyway by checking for null first.
        if (gazetteer == null) return ""

        return SpannableStringBuilder().apply {
            for (prediction in gazetteer) {
                // The separator goes in before the title, so an entry with an empty title still
                // adds " / " once the text is non-empty.
                if (isNotEmpty()) {
                    insert(0, " / ")
                }
                val title = prediction.title.orEmpty()
                if (!TextUtils.isEmpty(title)) {
                    // Each title gets its own underline and click span over the first title.length
                    // characters. Later inserts at 0 move older spans to the right because
                    // exclusive spans do not grow at their start. For example, [A, B] gives "A",
                    // then " / A", then "B / A", and tapping B reports B.
                    insert(0, title)
                    setSpan(UnderlineSpan(), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(object : ClickableSpan() {
                        override fun onClick(view: View) {
                            onGazetteerClick(prediction)
                        }
                    }, 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }
}
