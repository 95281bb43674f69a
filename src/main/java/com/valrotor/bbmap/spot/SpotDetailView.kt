/*
 * Shows one Spot in a detail panel: a title bar, a distance line, and a RecyclerView whose header
 * shows the spot and whose rows are forum thread summaries. setSpot resets the panel and draws
 * what the spot already carries. The adapter's load-more callback then calls querySpotDetail,
 * whose result replaces mSpot with the full detail and seeds mSearchResult. Later pages and filter
 * changes go through apiClient.bzsearch and change that same BzSearchResult in place. Every
 * listener is wired once in init and reads mSpot when it fires, so all of them follow whichever
 * spot is current.
 */
package com.valrotor.bbmap.spot

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.valrotor.bbmap.BzApplication
import com.valrotor.bbmap.DistanceBase
import com.valrotor.bbmap.R
import com.valrotor.bbmap.note.EditNoteActivity
import com.valrotor.bbmap.ui.widget.EnhancedRecyclerAdapter
import com.fenrovo.api.BBKZApiClient
import com.fenrovo.model.BzException
import com.fenrovo.model.BzSearchResult
import com.fenrovo.model.DiscoverSpotsResult
import com.fenrovo.model.Spot
import com.fenrovo.model.SpotDetail
import com.fenrovo.model.SpotDetailResult
import com.fenrovo.model.SpotPrediction
import com.fenrovo.model.ThreadSummary
import com.fenrovo.util.AnalyticsHelper
import com.fenrovo.util.BzResultCallback
import com.fenrovo.util.ContextUtils
import com.fenrovo.util.ImageLoader
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.maps.model.LatLng

import java.net.URLEncoder

/**
 * Holds the given activity, clients and root view for its whole life; all lookups and listener
 * wiring happen once in init, and setSpot may then be called any number of times to show different
 * spots.
 */
class SpotDetailView(private val activity: AppCompatActivity,
                     private val apiClient: BBKZApiClient,
                     val imageLoader: ImageLoader,
                     val googleApiClient: GoogleApiClient,
                     val spotHelper: SpotHelper,
                     val view: View) {

    /**
     * Null until setSpot runs; querySpotDetail later swaps it for the server's SpotDetail. This is
     * why listeners test its type on each click instead of capturing it.
     */
    private var mSpot: Spot? = null
    /**
     * Kept with mRefSpot and mDistanceBase so setSpot can redraw the distance line for a new spot
     * without the caller passing them again.
     */
    var mRefPoint: LatLng? = null
    var mRefSpot: Spot? = null

    private val mSpotTitleTextView: TextView
    private val mToplabelTextView: TextView
    private val mDistanceTextView: TextView
    val closeButton: View
    private val mRecyclerView: RecyclerView
    private val mTitleBar: View
    private val mLayoutManager: LinearLayoutManager

    private val mAdapter: SpotThreadsAdapter
    private val mFilterViewsMap = HashMap<String, View>()
    /**
     * Null means the detail query has not produced thread results yet, and load-more reads that as
     * the cue to fetch the detail. Once set, its page, pages and type are changed in place by
     * load-more and setThreadFilter.
     */
    private var mSearchResult: BzSearchResult? = null

    /**
     * With None, getDistanceString matches no branch and returns an empty string, and
     * setReferencePoint sets no icon.
     */
    var mDistanceBase: DistanceBase = DistanceBase.None
    /**
     * Invoked by the header's map button with the spot shown at click time.
     */
    var onLocateCallback: ((Spot) -> Void)? = null

    private lateinit var mHeaderViewHolder: SpotDetailHeaderViewHolder

    /**
     * Handed to the header holder each time it is bound to a spot.
     */
    private val mGazetteerClickListener = object : SpotDetailHeaderViewHolder.OnGazetteerClickListener {
        override fun onGazetteerClick(prediction: SpotPrediction) {
            val resultIntent = Intent()
            resultIntent.putExtra("extra_spot_prediction", prediction)
        }
    }

    init {
        mSpotTitleTextView = view.findViewById(R.id.spot_title)
        mToplabelTextView = view.findViewById(R.id.toplabel)

        // dist from where
        mDistanceTextView = view.findViewById(R.id.distance)

        // recyclerview
        closeButton = view.findViewById(R.id.button_close_detail)
        mRecyclerView = view.findViewById(R.id.detail_recyclerview)
        mTitleBar = view.findViewById(R.id.title_bar)
        mLayoutManager = LinearLayoutManager(activity)
        mRecyclerView.layoutManager = mLayoutManager
        // The title bar stays flat only while the header is scrolled fully to the top, and is
        // raised to elevation_4 otherwise. Elevation exists only from Lollipop on, so older
        // devices skip both branches.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // LinearLayoutManager returns NO_POSITION (-1) when nothing is visible, which
                // falls through to the raised state.
                val firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition()
                if (firstVisibleItem == 0) {

                    val firstVisibleView = mLayoutManager.findViewByPosition(firstVisibleItem)
                    val top = firstVisibleView.top
                    if (firstVisibleItem == 0 && top == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mTitleBar.elevation = 0f
                        }
                        return
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mTitleBar.elevation = activity.resources.getDimensionPixelSize(R.dimen.elevation_4).toFloat()
                }
            }
        })
        mAdapter = SpotThreadsAdapter(activity, imageLoader)
        mRecyclerView.adapter = mAdapter
        // Inflated against the RecyclerView with attachToRoot false, so it gets RecyclerView
        // layout params while the adapter decides where it is placed.
        val headerView = LayoutInflater.from(activity).inflate(R.layout.list_item_spot_detail_2, mRecyclerView, false)
        // Three quarters of the display width, e.g. 1080 px gives 810. It is used as both the
        // photo's maximum width and its height, so the photo area is square.
        val maxWidth = ContextUtils.getDisplaySize(activity).x * 3 / 4
        mHeaderViewHolder = SpotDetailHeaderViewHolder(headerView, maxWidth, maxWidth)
        // This cast requires the photo view's parent in list_item_spot_detail_2 to be a
        // FrameLayout; any other parent throws ClassCastException here.
        val lvp = mHeaderViewHolder.imageViewPhoto.layoutParams as FrameLayout.LayoutParams
        lvp.height = maxWidth
        mHeaderViewHolder.imageViewPhoto.layoutParams = lvp
        mAdapter.setHeaderViewHolder(mHeaderViewHolder)
        mAdapter.setOnLoadMoreListener(object : EnhancedRecyclerAdapter.OnLoadMoreListener {
            // Has three cases. Without a search result while online or connected, it fetches the
            // spot detail, which supplies the first page. With a search result, it requests the
            // next page. Otherwise it shows the offline state.
            override fun onLoadMore(loadMoreBundle: Bundle?) {
                if (mSpot == null) {
                    return
                }

                val searchResult = mSearchResult
                if (searchResult == null && (ContextUtils.isOnlineMode(activity) || ContextUtils.isNetworkConnected(activity))) {
                    querySpotDetail()
                } else if (searchResult != null) {
                    // The page is bumped before the request so the call asks for the next page,
                    // and onError steps it back so a retry asks for the same one. For example,
                    // page 1 of 3 requests page 2, and a failure returns it to 1.
                    searchResult.page++
                    apiClient.bzsearch(mSpot?.id, searchResult.page, searchResult.pages,
                            searchResult.type, object : BBKZApiClient.ApiRequestCallback<BzSearchResult> {
                        override fun onResult(bzSearchResult: BzSearchResult?) {
                            if (bzSearchResult != null) {
                                searchResult.page = bzSearchResult.page
                                searchResult.pages = bzSearchResult.pages
                                // The more-flag is page < pages, so after page 3 of 3 it is false
                                // and load-more stops asking.
                                mAdapter.addData(bzSearchResult.result, bzSearchResult.page < bzSearchResult.pages, null)
                            }
                        }

                        override fun onError(e: BzException?) {
                            // An empty append with the more-flag false ends paging after a failed
                            // page.
                            searchResult.page--
                            mAdapter.addData(arrayOf<ThreadSummary>(), false, null)
                        }
                    })
                } else {
                    // Filters are shown only in online mode; the empty append then ends paging
                    // because there is no search result to page through.
                    if (ContextUtils.isOnlineMode(activity)) {
                        mHeaderViewHolder.forumFilters.visibility = View.VISIBLE
                        mHeaderViewHolder.sourceFilters.visibility = View.VISIBLE
                    } else {
                        mHeaderViewHolder.forumFilters.visibility = View.GONE
                        mHeaderViewHolder.sourceFilters.visibility = View.GONE
                    }
                    mAdapter.addData(arrayOf<ThreadSummary>(), false, null)
                }
            }
        })
        mAdapter.setListener(object : SpotThreadsAdapter.SpotThreadsAdapterListener {
            override fun onThreadClick(threadSummary: ThreadSummary) {
                // The tab launch sits inside the lambda, so it happens only if and when
                // ContextUtils.chinaGuard calls it; the analytics event is sent either way.
                ContextUtils.chinaGuard(activity) { dialog, which ->
                    val customTabsIntent = ContextUtils.createChromeCustomTabsIntent(activity, Uri.parse(threadSummary.link))
                    activity.startActivity(customTabsIntent)
                }
                AnalyticsHelper.sendUIEvent("click", "thread")
            }

            override fun onTypeClick(type: String) {
                setThreadFilter(type)
                AnalyticsHelper.sendUIEvent("click", "thread type")
            }

            override fun onUrlClick(memberUrl: String) {
                ContextUtils.chinaGuard(activity) { dialog, which ->
                    val customTabsIntent = ContextUtils.createChromeCustomTabsIntent(activity, Uri.parse(memberUrl))
                    activity.startActivity(customTabsIntent)
                }
            }
        })
        mAdapter.setEmptyViewCallback(object : EnhancedRecyclerAdapter.EmptyViewCallbacks {
            // Inflates the empty-thread row that the adapter shows when it has no thread data.
            override fun onBindEmptyViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_empty_thread, parent, false)
                return EmptyThreadViewHolder(itemView)
            }

            override fun onBindDataViewHolder(holder: RecyclerView.ViewHolder) {
                val viewHolder = holder as EmptyThreadViewHolder
                // The message and the reconnect button both follow online mode: online shows the
                // empty-threads text with no button, offline shows the no-network text with the
                // button.
                viewHolder.textViewFirst.text = if (ContextUtils.isOnlineMode(activity))
                    activity.getString(R.string.empty_threads)
                else
                    activity.getString(R.string.empty_no_network)
                viewHolder.buttonReconnect.visibility = if (ContextUtils.isOnlineMode(activity)) View.GONE else View.VISIBLE
                viewHolder.buttonReconnect.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Reconnect first enables networking. If there is still no connection it
                        // opens system settings; otherwise it retries the detail query directly.
                        ContextUtils.setNetworkEnabled(activity, true)
                        if (!ContextUtils.isNetworkConnected(activity)) {
                            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
                        } else {
                            querySpotDetail()
                        }
                    }
                })
                // A Google-place detail gets a blank message and no reconnect button.
                if (mSpot is SpotDetail && (mSpot as SpotDetail).isGooglePlace) {
                    viewHolder.textViewFirst.text = ""
                    viewHolder.buttonReconnect.visibility = View.GONE
                }
            }
        })
        mHeaderViewHolder.buttonSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The saves-change broadcast goes out whenever handleSaveButtonClick reports back,
                // whatever Boolean it passes.
                spotHelper.handleSaveButtonClick(activity, apiClient, view, mSpot, object : BzResultCallback<Boolean> {
                    override fun onResult(result: Boolean?) {
                        activity.sendBroadcast(Intent("com.fenrovo.action.ACTION_SAVES_CHANGE"))
                    }
                })
                AnalyticsHelper.sendUIEvent("click", "save spot")
            }
        })
        mHeaderViewHolder.buttonPhotos.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Acts only when networkRequired returns true and the spot is a full SpotDetail.
                // Without morephotos it builds an image-search URL from the URL-encoded title,
                // with the host chosen by ContextUtils.IS_CHINA. Any exception from encoding,
                // parsing or launching is printed and nothing opens.
                if (ContextUtils.networkRequired(activity) && mSpot is SpotDetail) {
                    val detail = mSpot as SpotDetail
                    try {
                        var morephotos = detail.morephotos
                        if (TextUtils.isEmpty(morephotos)) {
                            val searchTerm = URLEncoder.encode(mSpot?.title, "utf8")
                            if (ContextUtils.IS_CHINA) {
                                morephotos = String.format("https://www.bing.com/images/search?q=%s", searchTerm)
                            } else {
                                morephotos = String.format("https://www.google.com.tw/search?q=%s&source=lnms&tbm=isch", searchTerm)
                            }
                        }
                        val uri = Uri.parse(morephotos)
                        val customTabsIntent = ContextUtils.createChromeCustomTabsIntent(activity, uri)
                        activity.startActivity(customTabsIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                AnalyticsHelper.sendUIEvent("click", "photos")
            }
        })
        // Opens the detail's photoref link as the photo credit, and only for a full SpotDetail.
        mHeaderViewHolder.textViewPhotoRef.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mSpot is SpotDetail) {
                    val detail = mSpot as SpotDetail
                    try {
                        ContextUtils.chinaGuard(activity) { dialog, which ->
                            val uri = Uri.parse(detail.photoref)
                            val customTabsIntent = ContextUtils.createChromeCustomTabsIntent(activity, uri)
                            activity.startActivity(customTabsIntent)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                AnalyticsHelper.sendUIEvent("click", "photo source")
            }
        })
        mHeaderViewHolder.buttonNavi.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Copied to a local so the picker's lambda routes to this spot even if mSpot
                // changes before the user picks.
                val spot = mSpot
                if (spot != null) {
                    // let the user pick when several navigation apps are available
                    val pm = activity.packageManager
                    // Shows the picker only when NavigationPicker reports more than one option. It
                    // reacts to exactly two package names, and any other selection leaves the
                    // picker open.
                    if (NavigationPicker.hasMultipleOptions(pm)) {
                        val picker = NavigationPicker()
                        picker.setOnSelectApp { appInfo ->
                            val packageName = appInfo.packageName
                            if (packageName == NavigationPicker.PACKAGE_NAME_GMAPS) {
                                ContextUtils.launchGoogleMapRoute(activity, spot.lat, spot.lng)
                                picker.dismiss()
                            } else if (packageName == NavigationPicker.PACKAGE_NAME_MAPS_ME) {
                                // Sends a route request with the destination in lat_to and lon_to
                                // and the router set to vehicle.
                                val uri = Intent("com.mapswithme.maps.pro.action.BUILD_ROUTE")
                                uri.putExtra("lat_to", spot.lat)
                                uri.putExtra("lon_to", spot.lng)
                                uri.putExtra("router", "vehicle")
                                activity.startActivity(uri)
                                picker.dismiss()
                            }
                        }
                        picker.show(activity.supportFragmentManager, null)
                    } else {
                        ContextUtils.launchGoogleMapRoute(activity, spot.lat, spot.lng)
                    }

                    AnalyticsHelper.sendUIEvent("click", "navi")
                }
            }
        })
        mHeaderViewHolder.buttonMap.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mSpot != null) {
                    // mSpot was just checked, so the !! holds unless another thread clears it in
                    // between.
                    onLocateCallback?.invoke(mSpot!!)

                    AnalyticsHelper.sendUIEvent("click", "show map")
                }
            }
        })
        mHeaderViewHolder.buttonCustomSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (ContextUtils.networkRequired(activity)) {
                    // Opens the site's spot discover page with embed=1. The all-search button
                    // below differs only in using embed=2. Both take their query from
                    // searchQueryString.
                    ContextUtils.chinaGuard(activity) { dialog, which ->
                        val query = searchQueryString
                        val searchUrl = String.format("%s/forum/map.php?discover&gtype=spot&embed=1&%s",
                                ContextUtils.WEBSITE_HOST, query)
                        val uri = Uri.parse(searchUrl)
                        val customTabsIntent = ContextUtils.createChromeCustomTabsIntent(activity, uri)
                        activity.startActivity(customTabsIntent)
                    }
                }
                AnalyticsHelper.sendUIEvent("click", "search blog")
            }
        })
        mHeaderViewHolder.buttonAllSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (ContextUtils.networkRequired(activity)) {
                    ContextUtils.chinaGuard(activity) { dialog, which ->
                        val query = searchQueryString
                        val searchUrl = String.format("%s/forum/map.php?discover&gtype=spot&embed=2&%s",
                                ContextUtils.WEBSITE_HOST, query)
                        val uri = Uri.parse(searchUrl)
                        val customTabsIntent = ContextUtils.createChromeCustomTabsIntent(activity, uri)
                        activity.startActivity(customTabsIntent)
                    }
                }
                AnalyticsHelper.sendUIEvent("click", "search all")
            }
        })
        mHeaderViewHolder.hotelInfoBar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Uses the detail's hcurl, and only for a full SpotDetail; a plain Spot just logs
                // the event.
                if (mSpot is SpotDetail) {
                    val detail = mSpot as SpotDetail
                    val customTabsIntent = ContextUtils.createChromeCustomTabsIntent(activity, Uri.parse(detail.hcurl))
                    activity.startActivity(customTabsIntent)
                }
                AnalyticsHelper.sendUIEvent("click", "check hotel price")
            }
        })
        // Hidden until updateNote receives a non-empty note.
        mHeaderViewHolder.buttonEditNote.visibility = View.GONE
        // Note
        mHeaderViewHolder.sectionNote.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                launchEditNoteActivity()

                AnalyticsHelper.sendUIEvent("click", "edit note")
            }
        })

        // Filters
        mFilterViewsMap["all"] = headerView.findViewById(R.id.filter_all)
        mFilterViewsMap["poi"] = headerView.findViewById(R.id.filter_poi)
        mFilterViewsMap["itinerary"] = headerView.findViewById(R.id.filter_itinerary)
        mFilterViewsMap["voyage"] = headerView.findViewById(R.id.filter_voyage)
        mFilterViewsMap["restaurant"] = headerView.findViewById(R.id.filter_restaurant)
        mFilterViewsMap["hotel"] = headerView.findViewById(R.id.filter_hotel)
        mFilterViewsMap["transport"] = headerView.findViewById(R.id.filter_transport)
        mFilterViewsMap["budget"] = headerView.findViewById(R.id.filter_budget)
        mFilterViewsMap["shopping"] = headerView.findViewById(R.id.filter_shopping)
        mFilterViewsMap["other"] = headerView.findViewById(R.id.filter_other)
        // "all" starts selected, matching the filter setSpot applies.
        run {
            val all = mFilterViewsMap["all"]
            all?.isSelected = true
        }
        for ((type, value) in mFilterViewsMap) {
            value.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Each listener captures its own entry's type, so a tap filters by that view's
                    // key.
                    setThreadFilter(type)

                    AnalyticsHelper.sendUIEvent("click", "thread filter " + type)
                }
            })
        }
    }

    /**
     * Always stores all three values, but touches the views only while a spot is shown; setSpot
     * calls this again so values set earlier still take effect. A null refPoint hides the line.
     */
    fun setReferencePoint(distanceBase: DistanceBase, refPoint: LatLng?, refSpot: Spot?) {
        mDistanceBase = distanceBase
        mRefPoint = refPoint
        mRefSpot = refSpot
        if (mSpot != null) {
            mDistanceTextView.visibility = if (refPoint == null) View.GONE else View.VISIBLE
            if (refPoint != null) {
                // The spot itself is the base when refSpot equals mSpot by equals, so a distance
                // of zero is never shown.
                if (refSpot != null && refSpot == mSpot) {
                    mDistanceTextView.text = activity.getString(R.string.this_is_distance_base)
                } else {
                    mDistanceTextView.text = getDistanceString(distanceBase,
                            mSpot!!.lat, mSpot!!.lng, refPoint.latitude, refPoint.longitude)
                }
                // The icon is chosen only for CurrentLocation or Spot. With any other base the
                // text view keeps whatever compound drawable it had.
                var distanceIconResId = -1
                when (distanceBase) {
                    DistanceBase.CurrentLocation -> distanceIconResId = R.drawable.ic_from_myloc
                    DistanceBase.Spot -> distanceIconResId = R.drawable.ic_from_tag
                }
                if (distanceIconResId != -1) {
                    val distanceIcon = activity.resources.getDrawable(distanceIconResId)
                    // Draws the icon at two thirds of its intrinsic size, e.g. 48×48 becomes
                    // 32×32.
                    distanceIcon.setBounds(0, 0, distanceIcon.intrinsicWidth * 2 / 3,
                            distanceIcon.intrinsicHeight * 2 / 3)
                    mDistanceTextView.setCompoundDrawables(distanceIcon, null, null, null)
                }
            }
        }
    }

    /**
     * Location.distanceBetween writes the distance in metres into result[0], which is truncated to
     * an Int. Under 1000 it reads like "850m"; from 1000 it has one decimal, e.g. 12345 gives
     * "12.3 km" (the separator follows the default locale). The string is then placed into the
     * format for the current base; the Spot format also takes the reference spot's title.
     */
    private fun getDistanceString(distanceBase: DistanceBase,
                                  spotLat: Double, spotLng: Double,
                                  refLat: Double, refLng: Double): String {
        val result = FloatArray(3)
        Location.distanceBetween(spotLat, spotLng, refLat, refLng, result)
        val dist = result[0].toInt()
        val distanceStr = if (dist < 1000) {
            "" + dist + "m"
        } else {
            String.format("%.1f km", dist / 1000f)
        }

        var title = ""
        when (distanceBase) {
            DistanceBase.CurrentLocation -> {
                val format = activity.getString(R.string.distance_from_myloc)
                title = String.format(format, distanceStr)
            }

            DistanceBase.Spot -> {
                val format = activity.getString(R.string.distance_from_spot)
                title = String.format(format, mRefSpot?.title, distanceStr)
            }
        }
        return title
    }

    /**
     * The order matters. mSpot is set before setReferencePoint so the distance is drawn for the
     * new spot. mSearchResult is cleared so the next load-more fetches this spot's detail. The
     * filter returns to "all" without a query because there is no search result to query yet.
     */
    fun setSpot(spot: Spot, fromDirectLink: Boolean = false) {
        mSpot = spot
        setReferencePoint(mDistanceBase, mRefPoint, mRefSpot)
        mSearchResult = null
        mSpotTitleTextView.text = spot.title
        mToplabelTextView.visibility = if (!TextUtils.isEmpty(spot.toplabel)) View.VISIBLE else View.GONE
        mToplabelTextView.text = spot.toplabel
        mLayoutManager.scrollToPositionWithOffset(0, 0)
        setThreadFilter("all", false)

        // The note is blanked first so the previous spot's note never shows while queryNote is
        // pending.
        updateNote("")
        mHeaderViewHolder.buttonSave.isSelected = mSpot?.save ?: false
        // The title is the thread keyword until a country from the gazetteer prefixes it, e.g.
        // "France" and "Louvre" give "France Louvre".
        mAdapter.keyword = spot.title
        mHeaderViewHolder.setSpot(googleApiClient, imageLoader, mGazetteerClickListener, mSpot)

        if (mSpot is SpotDetail) {
            val detail = mSpot as SpotDetail
            // Only non-Google details load a gazetteer. The result is stored on the detail and the
            // header is bound again so it can show it.
            if (!detail.isGooglePlace) {
                // load the gazetteer
                spotHelper.queryGazetteer(detail.country_id, detail.concept_id, detail.state_id, detail.city_id, detail.area_id,
                        false, object : BzResultCallback<Array<SpotPrediction>> {
                    override fun onResult(gazetteer: Array<SpotPrediction>?) {
                        detail.gazetteer = gazetteer
                        if (gazetteer != null) {
                            for (prediction in gazetteer) {
                                if (prediction.gtype == "country") {
                                    mAdapter.keyword = prediction.title + " " + mSpot?.title
                                }
                            }
                        }
                        mHeaderViewHolder.setSpot(googleApiClient, imageLoader, mGazetteerClickListener, mSpot)
                    }
                })
            }
        }

        // Starts with no threads. The more-flag is true only when the spot has an id, so a spot
        // without one is shown as a finished, empty list.
        mAdapter.updateData(arrayOf<ThreadSummary>(), if (!TextUtils.isEmpty(mSpot?.id)) true else false, null)

        queryNote()

        // google analytics
        val tracker = BzApplication.getTracker()
        if (tracker != null) {
            // Reports the screen under SpotDetailActivity's simple name, whichever activity hosts
            // this view.
            tracker.setScreenName(SpotDetailActivity::class.java.simpleName)
            tracker.send(HitBuilders.ScreenViewBuilder().build())
        }
    }

    private fun launchEditNoteActivity() {
        // Goes ahead only when accountRequired returns true. The result returns to the hosting
        // activity's onActivityResult under request code 1001.
        if (ContextUtils.accountRequired(activity, activity.getString(R.string.edit_note))) {
            val intent = Intent()
            intent.setClass(activity, EditNoteActivity::class.java)
            intent.putExtra("extra_spot", mSpot as Parcelable?)

            activity.startActivityForResult(intent, 1001)
        }
    }

    /**
     * Asks by the current spot's id, which may be null, and writes whatever text comes back into
     * the header.
     */
    fun queryNote() {
        spotHelper.queryNote(mSpot?.id, object : BzResultCallback<String> {
            override fun onResult(result: String) {
                updateNote(result)
            }
        })
    }

    /**
     * An empty note shows the plain icon and hides the edit button; any text switches to the
     * coloured icon and shows it.
     */
    private fun updateNote(note: String) {
        mHeaderViewHolder.textViewNote.text = note
        mHeaderViewHolder.iconNote.setImageResource(if (TextUtils.isEmpty(note)) R.drawable.ic_inote else R.drawable.ic_inotecolor)
        mHeaderViewHolder.buttonEditNote.visibility = if (TextUtils.isEmpty(note)) View.GONE else View.VISIBLE
    }

    /**
     * A Google place is first linked to a site tag. If a tag comes back, it becomes the spot's id
     * and the detail is fetched by that id. Otherwise a Google place detail is built and passed to
     * setSpot, which resets the whole panel. Errors at either step are ignored, so the panel stays
     * as it was.
     */
    internal fun querySpotDetail() {
        val spot = mSpot
        if (spot != null) {
            if (spot.isGooglePlace) {
                apiClient.linker("google", mSpot?.place_id, object : BBKZApiClient.ApiRequestCallback<DiscoverSpotsResult> {
                    override fun onResult(discoverSpotsResult: DiscoverSpotsResult?) {
                        if (discoverSpotsResult != null && !TextUtils.isEmpty(discoverSpotsResult.tag)) {
                            spot.id = discoverSpotsResult.tag
                            querySpotDetail(spot.id)
                        } else {
                            spotHelper.getGooglePlaceDetail(googleApiClient, apiClient, spot.place_id, object : BBKZApiClient.ApiRequestCallback<SpotDetail> {
                                override fun onResult(spotDetail: SpotDetail?) {
                                    if (spotDetail != null) {
                                        setSpot(spotDetail)
                                    }
                                }

                                override fun onError(e: BzException?) {}
                            })
                        }
                    }

                    override fun onError(e: BzException?) {}
                })
            } else {
                querySpotDetail(spot.id)
            }
        }
    }

    /**
     * On success this replaces mSpot with the server detail, sets the keyword from the detail's
     * country entry, and binds the header again. It then stores the detail's bzsearch as the
     * paging state and appends its first page. The filters are shown even when the result is null.
     */
    internal fun querySpotDetail(spotId: String) {
        apiClient.getSpotDetail(spotId, object : BBKZApiClient.ApiRequestCallback<SpotDetailResult> {
            override fun onResult(result: SpotDetailResult?) {
                mHeaderViewHolder.forumFilters.visibility = View.VISIBLE
                mHeaderViewHolder.sourceFilters.visibility = View.VISIBLE
                if (result != null) {
                    mSpot = result.detail

                    if (result.detail.gazetteer != null) {
                        for (prediction in result.detail.gazetteer) {
                            if (prediction.gtype == "country") {
                                mAdapter.keyword = prediction.title + " " + mSpot?.title
                            }
                        }
                    }
                    mHeaderViewHolder.setSpot(googleApiClient, imageLoader, mGazetteerClickListener, mSpot)
                    mSearchResult = result.detail.bzsearch

                    // Asks the adapter to refresh its ads before the first page of threads is
                    // appended.
                    mAdapter.setNeedsRefreshAds()
                    if (mSearchResult != null) {
                        mAdapter.addData(mSearchResult!!.result, mSearchResult!!.page < mSearchResult!!.pages, null)
                    }
                }
            }

            override fun onError(e: BzException?) {}
        })
    }

    /**
     * Clears every filter view and selects the one for the type; an unknown type leaves none
     * selected. With no search result, only the selection changes.
     */
    private fun setThreadFilter(type: String, query: Boolean = true) {
        for ((_, value) in mFilterViewsMap) {
            value.isSelected = false
        }
        val typeView = mFilterViewsMap[type]
        typeView?.isSelected = true

        val searchResult = mSearchResult
        if (searchResult != null) {
            searchResult.type = type
            // A new type restarts at page 1. The request still passes the page count from the
            // previous type, and the reply's page and pages overwrite both values.
            searchResult.page = 1
            if (query) {
                apiClient.bzsearch(mSpot?.id, searchResult.page, searchResult.pages,
                        searchResult.type, object : BBKZApiClient.ApiRequestCallback<BzSearchResult> {
                    override fun onResult(bzSearchResult: BzSearchResult?) {
                        if (bzSearchResult != null) {
                            searchResult.page = bzSearchResult.page
                            searchResult.pages = bzSearchResult.pages
                            // Unlike load-more, this replaces the list with the first page of the
                            // new type.
                            mAdapter.updateData(bzSearchResult.result, bzSearchResult.page < bzSearchResult.pages, null)
                        }
                    }

                    override fun onError(e: BzException?) {}
                })
            }
        }
    }

    /**
     * Starts as gid plus the id, then is replaced by gsearch plus the URL-encoded title, e.g.
     * "Eiffel Tower" becomes "gsearch=Eiffel+Tower". The gid form is returned only when encoding
     * throws, such as for a null title.
     */
    internal val searchQueryString: String
        get() {
            var discoverParams = "gid=" + mSpot?.id
            try {
                discoverParams = "gsearch=" + URLEncoder.encode(mSpot?.title, "utf-8")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return discoverParams
        }
}
