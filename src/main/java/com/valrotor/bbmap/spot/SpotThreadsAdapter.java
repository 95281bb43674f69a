/*
 * Feeds a RecyclerView with thread summaries mixed with ad rows: an item whose prefix is "AD"
 * becomes an ad row and every other item a thread card. addData drops ad items when the user has
 * donated or the ad type is not in AdType.allTypes, and starts a loading task for each kept ad
 * that lacks one. updateData first hands every current ad task back to the shared AdViewRecycler
 * before replacing the list. Clicks on a card, its prefix, its user name or a link inside it reach
 * the one listener through the item stored in the view's tag.
 */
package com.valrotor.bbmap.spot;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrotor.bbmap.R;
import com.valrotor.bbmap.ads.AdViewHolder;
import com.valrotor.bbmap.ads.AdViewRecycler;
import com.valrotor.bbmap.ads.LoadCSATask;
import com.valrotor.bbmap.iab.IabHelper;
import com.valrotor.bbmap.ui.widget.EnhancedRecyclerAdapter;
import com.fenrovo.model.AdType;
import com.fenrovo.model.ThreadSummary;
import com.fenrovo.util.ImageLoader;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpotThreadsAdapter extends EnhancedRecyclerAdapter<ThreadSummary> {

	/**
	 * The ad type sits one above the data base value, so the two view types never collide.
	 */
	private static final int VIEW_TYPE_DATA = EnhancedRecyclerAdapter.Companion.getVIEW_TYPE_DATA_BASE();
	private static final int VIEW_TYPE_AD = EnhancedRecyclerAdapter.Companion.getVIEW_TYPE_DATA_BASE()+1;

	private Context mContext;
	private AdViewRecycler mAdViewRecycler;
	private ImageLoader mImageLoader;
	/**
	 * Set by setNeedsRefreshAds and read once by the next updateData, which then clears it.
	 */
	private boolean mMarkedAsReadyForRefreshingAds = false;

	private SpotThreadsAdapterListener mListener;
	/**
	 * Each click listener reads the ThreadSummary that onBindDataViewHolder stored as the view's
	 * tag; with no listener set, a click does nothing.
	 */
	private View.OnClickListener mInternalOnThreadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ThreadSummary sw = (ThreadSummary)v.getTag();
			if(mListener!=null) mListener.onThreadClick(sw);
		}
	};
	private View.OnClickListener mInternalOnTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ThreadSummary sw = (ThreadSummary)v.getTag();
			if(mListener!=null) mListener.onTypeClick(sw.prefix);
		}
	};
	private View.OnClickListener mInternalOnUserClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ThreadSummary sw = (ThreadSummary)v.getTag();
			if(mListener!=null) mListener.onUrlClick(sw.memberurl);
		}
	};
	private ThreadSummary.OnClickUrlListener mInternalOnClickUrlListener = new ThreadSummary.OnClickUrlListener() {
		@Override
		public void onClickUrl(String url) {
			if(mListener!=null) mListener.onUrlClick(url);
		}
	};

	public SpotThreadsAdapter(Context context, ImageLoader imageLoader){
		mContext = context;
		this.mAdViewRecycler = new AdViewRecycler(context);
		this.mImageLoader = imageLoader;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Ad width in dp is the shorter screen side divided by density, minus 16, so it fits in
		// either orientation; for example 1080 px at density 3 gives 360 - 16 = 344 dp, with a
		// height of 100.
		mAdViewRecycler.setNativeExpAdSize(new AdSize((int)(Math.min(metrics.widthPixels, metrics.heightPixels)/metrics.density)-16, 100));
	}

	public void setKeyword(String keyword){
		mAdViewRecycler.setKeyword(keyword);
	}
	public void setListener(SpotThreadsAdapterListener listener){
		this.mListener = listener;
	}

	@Override
	public int getDataItemViewType(int position) {
		ThreadSummary data = getData(position);
		// Calling equals on the literal means a null prefix does not throw and yields a data row.
		if("AD".equals(data.prefix)){
			return VIEW_TYPE_AD;
		} else {
			return VIEW_TYPE_DATA;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
		if(viewType==VIEW_TYPE_AD){
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_detail_ad, parent, false);
			RecyclerView.ViewHolder vh = new AdViewHolder(v);
			return vh;
		} else {
			// create a new view
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_spot_thread, parent, false);
			RecyclerView.ViewHolder vh = new SpotThreadViewHolder(v);
			return vh;
		}
	}

	@Override
	public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
		ThreadSummary sw = getData(position);
		// The holder's class, not the view type, decides how it is bound.
		if(holder instanceof SpotThreadViewHolder) {
			SpotThreadViewHolder spotViewHolder = (SpotThreadViewHolder) holder;
			spotViewHolder.setThread(mImageLoader, sw, mInternalOnClickUrlListener);
			spotViewHolder.cardView.setTag(sw);
			spotViewHolder.cardView.setOnClickListener(mInternalOnThreadClickListener);
			spotViewHolder.textViewPrefix.setTag(sw);
			spotViewHolder.textViewPrefix.setOnClickListener(mInternalOnTypeClickListener);
			spotViewHolder.textViewUserName.setTag(sw);
			spotViewHolder.textViewUserName.setOnClickListener(mInternalOnUserClickListener);
		} else if(holder instanceof AdViewHolder) {
			// set ad
			AdViewHolder adViewHolder = (AdViewHolder) holder;
			// An ad row with no task is left unbound; otherwise the task is given this holder's
			// container to draw into.
			if(sw.adTask!=null) {
				sw.adTask.setAdContainer(adViewHolder.adContainer);
			}
		}
	}

	public void setNeedsRefreshAds(){
		mMarkedAsReadyForRefreshingAds = true;
	}

	@Override
	public void updateData(ThreadSummary[] newData, boolean reflashView, Bundle extraArg) {
		List<ThreadSummary> data = getMData();
		// Each ad task goes back to the recycler before the list is replaced, and its field is
		// cleared so that addData obtains a fresh task if the same item returns.
		for(ThreadSummary sw: data) {
			if("AD".equals(sw.prefix)) {
				if(sw.adTask!=null) {
					if (mMarkedAsReadyForRefreshingAds) {
						sw.adTask.markAsReadyForRefreshing();
					}
					mAdViewRecycler.recycleAdTask(sw.ad_type, sw.adTask);
					sw.adTask = null;
				}
			}
		}
		// Cleared here so that only the update right after setNeedsRefreshAds marks tasks for
		// refreshing.
		mMarkedAsReadyForRefreshingAds = false;
		super.updateData(newData, reflashView, extraArg);
	}

	@Override
	public void addData(ThreadSummary[] newData, boolean reflashView, Bundle extraArg) {
		ArrayList<ThreadSummary> validData = new ArrayList<ThreadSummary>();
		ArrayList<String> enabledAdTypes = new ArrayList<>(Arrays.asList(AdType.allTypes));
		for(ThreadSummary sw: newData){
			if("AD".equals(sw.prefix)){
				// Donation status is checked for each ad item, so a donated user gets no ad rows
				// from this batch at all.
				if(!IabHelper.Companion.isDonated(mContext) && enabledAdTypes.contains(sw.ad_type)){
					validData.add(sw);
					// An item that already carries a task keeps it, so its loading is not started
					// twice.
					if(sw.adTask == null) {
						sw.adTask = mAdViewRecycler.obtainAdTask(sw.ad_type, sw.ad_id, sw.ad_refresh_rate);
						if(sw.adTask instanceof LoadCSATask){
							((LoadCSATask)sw.adTask).setAdViewDecoratorResIs(R.layout.ad_csa_decorator_l);
						}
						sw.adTask.run();
					}
				}
			} else {
				validData.add(sw);
			}
		}
		super.addData(validData.toArray(new ThreadSummary[0]), reflashView, extraArg);
	}


	interface SpotThreadsAdapterListener {
		void onThreadClick(ThreadSummary threadSummary);
		void onTypeClick(String type);
		void onUrlClick(String url);
	}

}
