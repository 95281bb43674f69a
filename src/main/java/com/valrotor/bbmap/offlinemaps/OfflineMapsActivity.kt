/*
 * Hosts a paged RecyclerView of offline maps and keeps it synced with the server. onCreate wires
 * the binding, layout manager, adapter and menu callback, and queues one sync job if the network
 * is up. It then feeds every PagedList from the view model into the adapter and toggles the empty
 * view. Between onResume and onPause, a runtime connectivity receiver queues another sync whenever
 * a change arrives while connected. onPause unregisters the receiver and clears the field, so the
 * next onResume registers a fresh one.
 */
package com.valrotor.bbmap.offlinemaps

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import com.valrotor.bbmap.databinding.ActivityOfflineMapsBinding
import com.valrotor.bbmap.db.entity.OfflineMapEntity
import com.valrotor.bbmap.service.DownloadMapsJobService
import com.valrotor.bbmap.ui.BaseActivity
import com.fenrovo.util.ContextUtils
import com.fenrovo.util.OfflineMapsHelper

/**
 * Shows the list of offline maps and syncs it with the server while the network is available
 */
class OfflineMapsActivity : BaseActivity() {

    private val model: OfflineMapsViewModel by viewModels()

    private lateinit var _binding: ActivityOfflineMapsBinding

    private lateinit var mAdapter: OfflineMapsAdapter

    private var mLayoutManager: LinearLayoutManager? = null

    private var mConnectivityStatusReceiver: BroadcastReceiver? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        _binding = ActivityOfflineMapsBinding.inflate(layoutInflater)
        setContentView(_binding.root)

        // show back button icon
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        mLayoutManager = LinearLayoutManager(this)

        _binding.recyclerview.layoutManager = mLayoutManager
        // With no item animator, the rebinds the adapter triggers for every item on each new list
        // are applied without animation.
        _binding.recyclerview.itemAnimator = null

        mAdapter = OfflineMapsAdapter()

        _binding.recyclerview.adapter = mAdapter

        mAdapter.setOnMenuClickListener(object: OfflineMapsAdapter.OnOfflineMapClickListener {
            override fun onMenuButtonClick(view: View, offlineMap: OfflineMapEntity) {
                OfflineMapsHelper.popupOfflineMapMenu(view, offlineMap)
            }
            override fun onClickOfflineMap(view: View, offlineMap: OfflineMapEntity) { /* NA */
            }
        })

        // check network state and sync with back-end
        if (ContextUtils.isNetworkConnected(this)) {
            // The job is queued with an empty Intent, so the service gets no extras from here.
            DownloadMapsJobService.enqueueWork(this, Intent())
        }

        // observe offline map list changes
        model.offlineMaps.observe(this, object : Observer<PagedList<OfflineMapEntity>> {
            // The parameter named adapter is the newly delivered PagedList.
            override fun onChanged(adapter: PagedList<OfflineMapEntity>) {

                mAdapter.submitList(adapter)

                // The empty view appears only when the delivered list has no loaded items and is
                // hidden again as soon as one does.
                _binding.emptyView.visibility =
                    if (adapter.loadedCount == 0) View.VISIBLE else View.GONE
            }
        })
    }

    override fun onResume() {
        super.onResume()

        // monitor internet state to sync with server
        if (null == mConnectivityStatusReceiver) {
            mConnectivityStatusReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (ContextUtils.isNetworkConnected(this@OfflineMapsActivity)) {
                        DownloadMapsJobService.enqueueWork(this@OfflineMapsActivity, Intent())
                    }
                }
            }
            val filter = IntentFilter()
            // Connectivity broadcasts re-run the same connected check as onCreate before queuing a
            // sync.
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            registerReceiver(mConnectivityStatusReceiver, filter)
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the field after unregistering lets onResume register again and prevents a
        // second unregister call on the same receiver.
        if (mConnectivityStatusReceiver != null) {
            unregisterReceiver(mConnectivityStatusReceiver)
            mConnectivityStatusReceiver = null
        }
    }
}
