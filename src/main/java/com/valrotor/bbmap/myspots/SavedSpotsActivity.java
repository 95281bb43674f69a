/*
 * Shows the user's saved spots grouped by country in an expandable list, loaded from the
 * countries-with-saves content URI through a CursorLoader with id -1. Pull-to-refresh requests a
 * saves sync and starts a timeout that hides the spinner. A saves-change broadcast reloads the
 * list only while that spinner is showing, and a finished load also hides it. Each group's
 * expanded state is written to the countries table on click and reapplied after every load.
 * Tapping a spot opens its detail screen, and an OK result from there is passed back to this
 * screen's caller.
 */
package com.valrotor.bbmap.myspots;

import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;

import com.valrotor.bbmap.R;
import com.valrotor.bbmap.provider.BzMapContract;
import com.valrotor.bbmap.spot.SpotDetailActivity;
import com.valrotor.bbmap.spot.SpotHelper;
import com.valrotor.bbmap.ui.GoogleApiActivity;
import com.valrotor.bbmap.ui.widget.EmptyView;
import com.valrotor.bbmap.ui.widget.SpotsAdapterListener;
import com.fenrovo.api.BBKZApiClient;
import com.fenrovo.model.Spot;
import com.fenrovo.util.AccountUtils;
import com.fenrovo.util.BzResultCallback;
import com.fenrovo.util.ContextUtils;
import com.fenrovo.util.ImageLoader;
import com.fenrovo.util.SyncHelper;
import com.google.android.gms.location.places.Places;

public class SavedSpotsActivity extends GoogleApiActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private ExpandableListView mListView;
    private EmptyView mEmptyView;

    private SavedSpotsAdapter mAdapter;
    private SpotHelper mSpotHelper;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private BroadcastReceiver mMessageReceiver;

    /**
     * Milliseconds (5000) the refresh spinner may stay on before mCancelRefreshingTask hides it,
     * in case no load finishes first.
     */
    private int REFRESHING_TIMEOUT = 5 * 1000;
    /**
     * Posted on the refresh layout by onRefresh and removed when a load finishes with the spinner
     * on, so it only fires if no reload ends the refresh.
     */
    private Runnable mCancelRefreshingTask = new Runnable() {
        @Override
        public void run() {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    private ImageLoader mImageLoader;
    private static final int REQUEST_SEARCH_SPOT = 1000;
    private BBKZApiClient mApiClient;

    /**
     * Read once in onCreate; its width sets where the group indicator is drawn in
     * onWindowFocusChanged.
     */
    private Point mScreenSize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenSize = ContextUtils.getDisplaySize(this);
        setContentView(R.layout.activity_saved_spots);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // +places
        setupGoogleApiClient(Places.GEO_DATA_API);

        // API
        mApiClient = new BBKZApiClient(this);
        mSpotHelper = new SpotHelper(this);
        mImageLoader = new ImageLoader(this);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(
                R.color.colorPrimary));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Removing the pending task before reposting makes each pull restart the full 5000
                // ms timeout instead of leaving an earlier one to cut the new refresh short.
                mSwipeRefreshLayout.removeCallbacks(mCancelRefreshingTask);
                mSwipeRefreshLayout.postDelayed(mCancelRefreshingTask,
                        REFRESHING_TIMEOUT);
                // The list is not reloaded here; it reloads when the saves-change broadcast
                // arrives while the spinner is still on.
                SyncHelper.requestSyncSaves(SavedSpotsActivity.this);
            }
        });

        mListView = (ExpandableListView) findViewById(R.id.list);
        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        // The message is chosen once, from whether an account is active when the screen is
        // created.
        mEmptyView
                .setText(getString(AccountUtils.hasActiveAccount(this) ? R.string.empty_saved_spots
                        : R.string.save_spot_after_login));
        mListView.setEmptyView(mEmptyView);
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Read before the list applies the click, so it is the state the group is about to
                // take: clicking a collapsed group gives true and stores 1.
                boolean isExpanded = !parent.isGroupExpanded(groupPosition);
                Cursor cursor = mAdapter.getGroup(groupPosition);
                String countryId = cursor
                        .getString(cursor
                                .getColumnIndex("country_id"));
                ContentValues values = new ContentValues();
                values.put("expanded",
                        isExpanded ? 1 : 0);
                // Runs the update off the main thread; no completion callback is overridden, so
                // token -1 and the null cookie are never read back.
                new AsyncQueryHandler(getContentResolver()) {
                }.startUpdate(
                        -1,
                        null,
                        BzMapContract.Countries.CONTENT_URI,
                        values,
                        "country_id=?", new String[]{countryId});
                // Returning false lets the list carry out the expand or collapse itself.
                return false;
            }
        });
        mAdapter = new SavedSpotsAdapter(getGoogleApiClient(),
                getSupportLoaderManager(), mImageLoader, this, false);
        mAdapter.setListener(new SpotsAdapterListener() {
            @Override
            public void onSpotClick(View v, Spot spot) {
                Intent intent = new Intent();
                intent.setClass(SavedSpotsActivity.this,
                        SpotDetailActivity.class);
                intent.putExtra("extra_spot_detail", spot);
                // This request code is matched in onActivityResult to forward the detail screen's
                // result.
                startActivityForResult(intent, REQUEST_SEARCH_SPOT);
            }

            @Override
            public void onSaveSpotClick(View v, Spot spot) {
                mSpotHelper.handleSaveButtonClick(SavedSpotsActivity.this,
                        mApiClient, v, spot, new BzResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean success) {
                                // Sent whatever the Boolean result is; this screen's own receiver
                                // ignores it unless a pull-to-refresh is in progress.
                                Intent intent = new Intent(
                                        "com.fenrovo.action.ACTION_SAVES_CHANGE");
                                sendBroadcast(intent);
                            }
                        });
            }
        });
        mListView.setAdapter(mAdapter);
        // On a new instance the field is null, so the receiver is registered here and unregistered
        // in onDestroy.
        if (mMessageReceiver == null) {
            mMessageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("com.fenrovo.action.ACTION_SAVES_CHANGE".equals(action)) {
                        // reload only when the change comes from a pull-to-refresh sync
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            updateList();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fenrovo.action.ACTION_SAVES_CHANGE");
            registerReceiver(mMessageReceiver, filter);
        }
        updateList();
    }

    /**
     * Creates loader -1 the first time or after a reset; otherwise restarts it, so the query runs
     * again and onLoadFinished gets a fresh cursor.
     */
    private void updateList() {
        Loader<Object> loader = getSupportLoaderManager().getLoader(-1);
        if (loader == null || loader.isReset()) {
            getSupportLoaderManager().initLoader(-1, null, this);
        } else {
            getSupportLoaderManager().restartLoader(-1, null, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }
        mApiClient.cancelAllRequests();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ids other than -1 get null; this screen only uses -1.
        CursorLoader loader = null;
        if (id == -1) {
            Uri uri = BzMapContract.CountriesWithSaves.CONTENT_URI;
            loader = new CursorLoader(this, uri, null, null, null, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == -1) {
            // Each row of the cursor becomes one country group in the adapter.
            mAdapter.setGroupCursor(data);
            // expand groups that never collapsed by user
            int groupCount = mAdapter.getGroupCount();
            // Only groups whose stored value is 1 are expanded; others are left as the list has
            // them. For example, if rows 0 and 2 hold 1 and row 1 holds 0, groups 0 and 2 are
            // expanded.
            for (int i = 0; i < groupCount; i++) {
                Cursor cursor = mAdapter.getGroup(i);
                int expanded = cursor
                        .getInt(cursor
                                .getColumnIndex("expanded"));
                if (expanded == 1) {
                    mListView.expandGroup(i);
                }
            }
            // stop refreshing
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.removeCallbacks(mCancelRefreshingTask);
                mSwipeRefreshLayout.setRefreshing(false);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == -1) {
            // Detaches the cursor the loader is releasing so the adapter stops reading from it.
            mAdapter.setGroupCursor(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SEARCH_SPOT:
                // Any result other than OK leaves this screen open.
                if (resultCode == RESULT_OK) {
                    // Hands the detail screen's data on unchanged, then closes this screen.
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The relative setter only exists from API 18, so older devices use the absolute one. Both
        // put the indicator in a strip ending at the screen's right edge and as wide as margin_l
        // plus icon_24dp: with a 1080 px width, a 48 px margin and a 72 px icon, the bounds are
        // 960 to 1080.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mListView.setIndicatorBounds(
                    mScreenSize.x
                            - getResources().getDimensionPixelSize(
                            R.dimen.margin_l)
                            - getResources().getDimensionPixelSize(
                            R.dimen.icon_24dp), mScreenSize.x);
        } else {
            mListView.setIndicatorBoundsRelative(
                    mScreenSize.x
                            - getResources().getDimensionPixelSize(
                            R.dimen.margin_l)
                            - getResources().getDimensionPixelSize(
                            R.dimen.icon_24dp), mScreenSize.x);
        }
    }
}
