/*
 * Lists the offline maps whose state is not 0, reading them from the content provider with a
 * CursorLoader and handing them to an OfflineMapsRecyclerAdapter as an array. A ContentObserver
 * registered in onCreate and removed in onDestroy reruns the query whenever the offline-maps URI
 * changes. The download service is started once from onCreate when the network is up. It is
 * started again on every connectivity broadcast received between onResume and onPause, the span in
 * which that receiver is registered.
 */
package com.valrotor.bbmap.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valrotor.bbmap.R;
import com.valrotor.bbmap.provider.BzMapContract;
import com.valrotor.bbmap.service.DownloadOfflineMapsService;
import com.valrotor.bbmap.ui.BaseActivity;
import com.fenrovo.model.BzOfflineMap;
import com.fenrovo.util.BzResultCallback;
import com.fenrovo.util.ContextUtils;
import com.fenrovo.util.OfflineMapsHelper;

public class OfflineMapsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private OfflineMapsRecyclerAdapter mAdapter;
    private BroadcastReceiver mConnectivityStatusReceiver;

    private View mEmptyView;
    private ContentObserver mSKMapObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_maps);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mEmptyView = findViewById(R.id.empty_view);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new OfflineMapsRecyclerAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Row clicks do nothing here. The menu button opens the popup, and its result triggers a
        // full refresh. That refresh is posted to the button's view, so notifyDataSetChanged runs
        // on the main thread whatever thread the callback comes back on.
        mAdapter.setOnMenuClickListener(new OfflineMapsAdapter.OnOfflineMapClickListener() {

            @Override
            public void onClickOfflineMap(View view, BzOfflineMap offlineMap) {
            }

            @Override
            public void onMenuButtonClick(final View view, BzOfflineMap bzOfflineMap) {
                OfflineMapsHelper.popupOfflineMapMenu(view, bzOfflineMap, new BzResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean aBoolean) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        });

        // The Handler is created on the thread running onCreate, so onChange runs there too.
        // Passing true to registerContentObserver also reports changes to URIs below CONTENT_URI.
        if(mSKMapObserver==null) {
            mSKMapObserver = new ContentObserver(new Handler()) {
                @Override
                public boolean deliverSelfNotifications() {
                    return super.deliverSelfNotifications();
                }

                @Override
                public void onChange(boolean selfChange) {
                    // The one-argument form forwards to the two-argument one, so either delivery
                    // path ends in the same reload.
                    onChange(selfChange, null);
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    reloadSKMaps();
                }
            };
            getContentResolver().registerContentObserver(BzMapContract.OfflineMaps.CONTENT_URI, true, mSKMapObserver);
        }
        // This initial load fills the list before any change notification has arrived.
        reloadSKMaps();
        if(ContextUtils.isNetworkConnected(this)) {
            Intent intent = new Intent();
            intent.setClass(this, DownloadOfflineMapsService.class);
            startService(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps a single receiver registered. Because onPause clears the field,
        // each resume registers a fresh one.
        if (mConnectivityStatusReceiver == null) {
            mConnectivityStatusReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if(ContextUtils.isNetworkConnected(OfflineMapsActivity.this)) {
                        Intent i = new Intent();
                        i.setClass(OfflineMapsActivity.this, DownloadOfflineMapsService.class);
                        startService(i);
                    }
                }
            };
            IntentFilter statusFilter = new IntentFilter();
            statusFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mConnectivityStatusReceiver, statusFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mConnectivityStatusReceiver!=null) {
            unregisterReceiver(mConnectivityStatusReceiver);
            mConnectivityStatusReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer outlives pause and resume, so changes made while the activity is in the
        // background still reload the list.
        if (mSKMapObserver != null) {
            getContentResolver().unregisterContentObserver(mSKMapObserver);
        }
    }

    /**
     * Loader id -1 is the only loader this activity uses. An existing loader that is not reset is
     * restarted so it runs a fresh query. Otherwise initLoader creates it and calls
     * onCreateLoader.
     */
    private void reloadSKMaps() {
        Loader<Cursor> loader = getSupportLoaderManager().getLoader(-1);
        if (loader != null && !loader.isReset()) {
            getSupportLoaderManager().restartLoader(-1, null, this);
        } else {
            getSupportLoaderManager().initLoader(-1, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection returns all columns. The selection "state != ?" with argument "0"
        // leaves out every row whose state is 0.
        return new CursorLoader(this,
                BzMapContract.OfflineMaps.CONTENT_URI,
                null,       // Projection to return
                "state != ?",
                new String[]{Integer.toString(0)},
                null        // Default sort order
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each row is stored at its cursor position, so the array fills indices 0..count-1. The
        // cursor is first moved before its first row, since the loader may deliver it again.
        BzOfflineMap[] skMaps = new BzOfflineMap[cursor.getCount()];
        try {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                skMaps[cursor.getPosition()] = (new BzOfflineMap(cursor));
            }
            // The empty view shows only when the query returned zero rows, and the list is hidden
            // from it otherwise.
            mEmptyView.setVisibility(skMaps.length == 0 ? View.VISIBLE : View.GONE);
            mAdapter.updateData(mLayoutManager, skMaps);
        }
        catch(Exception ex) {
            // If reading a row throws, the trace is printed and the adapter keeps the data it
            // already had.
            ex.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null makes getItemCount return 0, so the list is empty until the next load
        // finishes.
        mAdapter.updateData(mLayoutManager, null);
    }
}
