/*
 * Shows the spot held in the activity-wide MainViewModel's selectedSpot, together with its thread
 * list from a fragment-scoped SpotDetailViewModel. Each non-null selection goes through setSpot,
 * which clears the list, shows the progress bar, hands the spot to the local model and redraws the
 * header. When the model's data arrives, the list is submitted and the header is refreshed from a
 * leading SpotHeader row. Adapter callbacks send saving, thread opening, note editing, searches
 * and filter changes to the two models. Edited notes come back through onActivityResult.
 */
package com.valrotor.bbmap.spot

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valrotor.bbmap.BzApplication
import com.valrotor.bbmap.MainViewModel
import com.valrotor.bbmap.R
import com.valrotor.bbmap.databinding.SpotDetailFragmentBinding
import com.valrotor.bbmap.db.entity.SpotsEntity
import com.valrotor.bbmap.db.view.SearchSugg
import com.valrotor.bbmap.db.view.SpotWithMeta
import com.valrotor.bbmap.note.EditNoteActivity
import com.valrotor.bbmap.ui.DividerItemDecoration
import com.fenrovo.android.vbapi.VbApiClient
import com.fenrovo.model.SpotDetailResult
import com.fenrovo.util.AnalyticsHelper
import com.fenrovo.util.ContextUtils
import com.google.android.gms.maps.model.LatLng

/**
 * Shows the header and the thread list of the spot selected in [MainViewModel.selectedSpot].
 */
class SpotDetailFragment : Fragment() {
  private lateinit var _binding: SpotDetailFragmentBinding
  private lateinit var mAdapter: SpotDetailThreadsAdapter
  private lateinit var mLayoutManager: LinearLayoutManager
  private var mApiClient: VbApiClient? = null

  /**
   * Scoped to the activity, so every fragment of that activity shares this selectedSpot; the
   * factory hands the SavedStateHandle to MainViewModel.
   */
  private val mainModel by activityViewModels<MainViewModel> {
    object : AbstractSavedStateViewModelFactory(this@SpotDetailFragment, null) {
      @Suppress("UNCHECKED_CAST")
      override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // activity!! throws if the delegate is first read while the fragment is detached.
        return MainViewModel(activity!!.application, handle) as T
      }
    }
  }

  private val model by viewModels<SpotDetailViewModel>()

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    _binding = SpotDetailFragmentBinding.inflate(inflater, container, false)
    _binding.model = model
    return _binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // When detached, nothing below is wired, so the list and observers stay unset.
    val activity = activity ?: return
    val context = view.context

    mApiClient = VbApiClient.getInstance(context.applicationContext)
    _binding.buttonCloseDetail.setOnClickListener {
      // Posting null closes the detail; the observer below skips null, so this view keeps its last
      // content.
      mainModel.selectedSpot.postValue(null)
    }

    mLayoutManager = LinearLayoutManager(context)
    _binding.recyclerview.let { rv ->
      rv.itemAnimator = null
      rv.layoutManager = mLayoutManager
      rv.addItemDecoration(DividerItemDecoration(context, R.drawable.thread_list_divider))

      rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
          super.onScrolled(recyclerView, dx, dy)

          // The title bar is flat only while the list is scrolled fully to the top
          val firstPos = mLayoutManager.findFirstVisibleItemPosition()
          // margin is the top offset of row 0, or null when row 0 is not the first visible row or
          // has no laid-out view.
          val margin = if (firstPos == 0) {
            val lp: View? = mLayoutManager.findViewByPosition(firstPos)
            lp?.top
          } else null
          // Example: row 0 at top 0 gives elevation 0; row 0 at top -12, or first row 3, gives
          // elevation_4.
          if (firstPos == 0 && margin != null && margin == 0
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            _binding.titleBar.elevation = 0f
          } else {
            _binding.titleBar.elevation = recyclerView.resources.getDimensionPixelSize(R.dimen.elevation_4).toFloat()
          }
        }
      })
    }
    // Seven positional callbacks, in the order the adapter's constructor takes them.
    mAdapter = SpotDetailThreadsAdapter(activity, { v, regionSpot ->
      SpotHelper.handleSaveSpotButton(activity, mainModel, v, regionSpot)
    }, { thread ->
      ContextUtils.chinaGuard(activity, DialogInterface.OnClickListener { _, _ ->
        val intent = ContextUtils.createChromeCustomTabsIntent(activity, Uri.parse(thread.link))
        startActivity(intent)
      })
      AnalyticsHelper.sendUIEvent("click", "thread")
    }, {
      launchEditNoteActivity()
    }, { v, regionSpot ->
      mainModel.selectedSpot.value = null
      // The selection is cleared first; a blank id pins the spot as a Google place, otherwise the
      // id is searched as a SearchSugg tag.
      if (regionSpot.id.isBlank()) {
        mainModel.updatePinnedGooglePlace(regionSpot)
      } else {
        mainModel.handleSearchResult(SearchSugg().apply {
          tag = regionSpot.id
        })
      }
    }, {
      mainModel.handleSearchResult(it)
    }, {
      model.updateThreadTypeFilter(it)
      AnalyticsHelper.sendUIEvent("click", "thread type")
    }, {
      // Only when networkRequired returns true is the online map turned on and the current
      // selection reloaded.
      if (ContextUtils.networkRequired(activity)) {
        mainModel.setOnlineMapEnabled(true)
        (mainModel.selectedSpot.value as SpotWithMeta?)?.let {
          setSpot(it)
        }
      }
    })
    _binding.recyclerview.adapter = mAdapter

    (mainModel.selectedSpot.value as SpotWithMeta?)?.let {
      setSpot(it)
    }
    mainModel.selectedSpot.observe(viewLifecycleOwner, Observer { spotWithMeta ->
      if (spotWithMeta != null) {
        setSpot(spotWithMeta)
      }
    })
    // The progress bar hides on every delivery, and the header is refreshed only when the first
    // row is a SpotHeader.
    model.data.observe(viewLifecycleOwner, Observer { threadList ->
      _binding.progressBar.visibility = View.GONE
      mAdapter.submitList(threadList)

      val header = threadList.firstOrNull()
      if (header is SpotThreadListDataSource.SpotHeader) {
        updateHeader(header.spot)
      }
    })
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when {
      // Only an OK result carrying data is read; the edited spot comes back under the same
      // "extra_spot" key used to send it.
      requestCode == REQUEST_EDIT_NOTE && resultCode == Activity.RESULT_OK && data != null -> {
        (data.getParcelableExtra<Parcelable>("extra_spot") as SpotWithMeta?)?.let {
          model.spot.postValue(it)
        }
      }
    }
  }

  /**
   * Clearing the list before updateSpot keeps the previous spot's threads off screen until the new
   * data arrives.
   */
  private fun setSpot(spot: SpotWithMeta) {
    _binding.progressBar.visibility = View.VISIBLE
    mAdapter.submitList(null)
    model.updateSpot(spot)
    updateHeader(spot)
    mLayoutManager.scrollToPositionWithOffset(0, 0)

    activity?.let {
      BzApplication.firebaseAnalytics?.setCurrentScreen(
        it,
        SpotDetailFragment::class.java.simpleName,
        null
      )
    }
  }

  private fun updateHeader(spot: SpotWithMeta) {
    // Distance uses the current location and the pinned spot, and either may be null.
    SpotHelper.populateSpotDistance(
      _binding.distance, spot, mainModel.myLocation.value as LatLng?,
      mainModel.pinnedSpotDistinct.value as SpotsEntity?)
    _binding.spotTitle.text = spot.title
    _binding.toplabel.visibility = if (!TextUtils.isEmpty(spot.toplabel)) View.VISIBLE else View.GONE
    _binding.toplabel.text = spot.toplabel
    // The spot title becomes the adapter's keyword.
    mAdapter.setKeyword(spot.title)
  }

  private fun launchEditNoteActivity() {
    val activity = activity ?: return
    // Does nothing until spotDetail holds a loaded detail.
    val detail = (model.spotDetail.value as SpotDetailResult?)?.detail ?: return

    // The editor opens only when accountRequired returns true.
    if (ContextUtils.accountRequired(activity, activity.getString(R.string.edit_note))) {
      val intent = Intent().apply {
        setClass(activity, EditNoteActivity::class.java)
        putExtra("extra_spot", detail)
      }
      startActivityForResult(intent, REQUEST_EDIT_NOTE)
    }
  }

  companion object {
    fun newInstance() = SpotDetailFragment()

    /**
     * Matched in onActivityResult to pick out results from the note editor.
     */
    private const val REQUEST_EDIT_NOTE = 1001
  }
}
