/*
 * Loads a place photo off the main thread and hands it back on the main thread, caching it per
 * place and size. All instances share one background HandlerThread, one main-thread Handler and
 * one LruCache, which the first constructor call creates. If the cache already holds a live
 * bitmap, the constructor delivers it at once and marks the task cancelled. Otherwise execute
 * queues mTask, which runs doInBackground on the worker and posts onPostExecute, and onPostExecute
 * caches any non-null result.
 */
package com.fenrovo.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;

import com.google.android.gms.common.api.GoogleApiClient;

public class GooglePlacePhotosTask {

	private static Handler sHandler;
	private static Handler sMainHandler;
	private static HandlerThread sThread;
	private static LruCache<String, AttributedPhoto> sMemoryCache;
	private GoogleApiClient mGoogleApiClient;
	private String mPlaceId;
	private int mHeight;
	private int mWidth;
	private boolean mCancelled = false;
	/**
	 * Cancellation is checked before the work, after it and again on the main thread, so cancel
	 * stops delivery at whichever stage it lands.
	 */
	private Runnable mTask = new Runnable() {
		@Override
		public void run() {
			if (isCancelled()) {
				return;
			}
			final AttributedPhoto result = doInBackground();
			if (isCancelled()) {
				return;
			}
			sMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (isCancelled()) {
						return;
					}
					onPostExecute(result);
				}
			});
		}
	};

	public GooglePlacePhotosTask(GoogleApiClient googleApiClient, String placeId, int width, int height) {
		if (sThread == null) {
			sThread = new HandlerThread(GooglePlacePhotosTask.class.getSimpleName());
			sThread.start();
			sHandler = new Handler(sThread.getLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message message) {
					return true;
				}
			});
			sMainHandler = new Handler(Looper.getMainLooper());
		}

		mGoogleApiClient = googleApiClient;
		mPlaceId = placeId;
		mHeight = height;
		mWidth = width;

		// The size is in KiB: with a 256 MiB heap, 268435456 / 1024 / 64 = 4096 KiB. Only the
		// first instance's value is used, because the cache is built once.
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 64;
		if (sMemoryCache == null) {
			sMemoryCache = new LruCache<String, AttributedPhoto>(cacheSize) {
				@Override
				protected int sizeOf(String key, AttributedPhoto attributedPhoto) {
					// A null bitmap still costs 1, so the entry counts toward capacity.
					return attributedPhoto.bitmap == null ? 1 : attributedPhoto.bitmap.getByteCount() / 1024;
				}
			};
		}
		final AttributedPhoto result = sMemoryCache.get(getCacheKey());
		if (result != null && result.bitmap != null && !result.bitmap.isRecycled()) {
			onPostExecute(result);
			cancel(true);
		}
	}

	public void execute() {
		sHandler.post(mTask);
	}

	public void cancel(boolean mayInterruptIfRunning) {
		mCancelled = true;
		sHandler.removeCallbacks(mTask);
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	public String getPlaceId() {
		return mPlaceId;
	}

	private String getCacheKey() {
		return mPlaceId + "_" + mWidth + "x" + mHeight;
	}

	protected void onPostExecute(AttributedPhoto attributedPhoto) {
		if (attributedPhoto != null) {
			sMemoryCache.put(getCacheKey(), attributedPhoto);
		}
	}

	protected AttributedPhoto doInBackground() {
		return null;
	}

	public class AttributedPhoto {
		public final String placeId;
		public final CharSequence attribution;
		public final Bitmap bitmap;

		public AttributedPhoto(String placeId, CharSequence attribution, Bitmap bitmap) {
			this.placeId = placeId;
			this.attribution = attribution;
			this.bitmap = bitmap;
		}
	}
}
