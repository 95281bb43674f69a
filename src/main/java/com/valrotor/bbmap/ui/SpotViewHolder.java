/*
 * Binds one spot row: setSpot fills the texts, hides empty fields, shows the distance from a given
 * point with an icon chosen by DistanceBase, and loads a photo. The photo comes from a local file
 * URI checked off the main thread, else a photo URL, else a Google Places lookup by place id, else
 * the empty-URL load. The spot field records the current binding, so late results from async work
 * started for a recycled holder are dropped.
 */
package com.valrotor.bbmap.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrotor.bbmap.DistanceBase;
import com.valrotor.bbmap.R;
import com.valrotor.bbmap.spot.SpotHelper;
import com.fenrovo.model.Spot;
import com.fenrovo.util.GooglePlacePhotosTask;
import com.fenrovo.util.ImageLoader;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.net.URI;

public class SpotViewHolder extends RecyclerView.ViewHolder {
	public ImageView imageViewPhoto;
	public ImageView imageViewType;
	public TextView textViewTitle;
	public TextView textViewSubtitle;
	public TextView textViewTopLabel;
	public TextView textViewDistance;
	public ImageView buttonSave;
	public TextView textViewHotelinfo;
	public TextView textViewDesc;
	public View buttonUnpin;
	public Spot spot;
	public GooglePhotoTask mGooglePhotoTask;
	public View imageViewNote;

	/**
	 * Read from a dimension resource and passed as both the desired width and height of a Places
	 * photo.
	 */
	private int mImageViewWidth = 0;

	public SpotViewHolder(View itemView) {
		super(itemView);
		imageViewPhoto = (ImageView)itemView.findViewById(R.id.photo);
		imageViewType = (ImageView)itemView.findViewById(R.id.type);
		textViewTitle = (TextView)itemView.findViewById(R.id.title);
		textViewSubtitle = (TextView)itemView.findViewById(R.id.subtitle);
		textViewTopLabel = (TextView)itemView.findViewById(R.id.toplabel);
		textViewDistance = (TextView)itemView.findViewById(R.id.distance);
		buttonSave = (ImageView)itemView.findViewById(R.id.button_save);
		textViewHotelinfo = (TextView)itemView.findViewById(R.id.hotelinfo);
		textViewDesc = (TextView)itemView.findViewById(R.id.desc);
		buttonUnpin = itemView.findViewById(R.id.button_unpin);
		imageViewNote = itemView.findViewById(R.id.image_has_note);

		mImageViewWidth = itemView.getResources().getDimensionPixelSize(R.dimen.spot_photo_width);
	}

	public void setSpot(GoogleApiClient mGApiClient, final ImageLoader imageLoader, final Spot spot, DistanceBase distanceBase, LatLng latLng){
		Context c = textViewTitle.getContext();
		textViewTitle.setText(spot.title);
		textViewSubtitle.setVisibility(TextUtils.isEmpty(spot.subtitle)?View.GONE:View.VISIBLE);
		textViewSubtitle.setText(spot.subtitle);
		textViewTopLabel.setVisibility(TextUtils.isEmpty(spot.toplabel)?View.GONE:View.VISIBLE);
		textViewTopLabel.setText(spot.toplabel);
		textViewDistance.setVisibility(latLng==null ? View.GONE : View.VISIBLE);
		if(latLng!=null) {
			textViewDistance.setText(getDistanceString(spot.lat, spot.lng, latLng.latitude, latLng.longitude));
			// Stays -1 for any DistanceBase other than the two cases, and then no icon is set.
			int distanceIconResId = -1;
			switch (distanceBase) {
				case CurrentLocation:
					distanceIconResId = R.drawable.ic_from_myloc;
					break;
				case Spot:
					distanceIconResId = R.drawable.ic_from_tag;
					break;
			}
			if(distanceIconResId!=-1) {
				Drawable distanceiconDrawable = c.getResources().getDrawable(distanceIconResId);
				// Scales the icon to two thirds of its intrinsic size; a 48 by 48 icon is drawn at
				// 32 by 32.
				distanceiconDrawable.setBounds(0, 0, distanceiconDrawable.getIntrinsicWidth() * 2/3, distanceiconDrawable.getIntrinsicHeight() * 2/3);
				textViewDistance.setCompoundDrawables(distanceiconDrawable, null, null, null);
			}
		}
		textViewDesc.setVisibility(TextUtils.isEmpty(spot.desc)?View.GONE:View.VISIBLE);
		textViewDesc.setText(spot.desc);
		imageViewType.setImageResource(SpotHelper.getSpotTypeIconResId(spot));
		buttonSave.setTag(spot);
		buttonSave.setSelected(spot.save);
		textViewHotelinfo.setVisibility(!TextUtils.isEmpty(spot.hotelinfo) ? View.VISIBLE : View.GONE);
		textViewHotelinfo.setText(spot.hotelinfo);
		imageViewNote.setVisibility(spot.isnote ? View.VISIBLE : View.GONE);
		// Always hidden here; showing it is up to the caller after binding.
		buttonUnpin.setVisibility(View.GONE);
		// Set before any async work starts, since the callbacks compare against it to detect a
		// rebound holder.
		this.spot = spot;
		// Cancels the Places lookup left from the previous binding so its photo cannot land on
		// this spot.
		if(mGooglePhotoTask!=null) mGooglePhotoTask.cancel(true);
		if(imageLoader!=null){
			// Only URIs starting with "file" take this branch; the existence check runs in the
			// background because it touches the file system.
			if(!TextUtils.isEmpty(spot.photo_local_uri)&&spot.photo_local_uri.startsWith("file")){
				AsyncTask<String, Void, Boolean> at = new AsyncTask<String, Void, Boolean>(){
					@Override
					protected Boolean doInBackground(String... params) {
						String l = params[0];
						File f = new File(URI.create(l));
						return f.exists();
					}

					@Override
					protected void onPostExecute(Boolean bool) {
						super.onPostExecute(bool);
						// If the holder was rebound to another spot while the check ran, the
						// result is discarded.
						if(SpotViewHolder.this.spot != spot) return;
						// A missing file falls back to the same empty-URL load used for spots
						// without a photo.
						if(bool)
							imageLoader.loadImageFile(itemView.getContext(), spot.photo_local_uri, imageViewPhoto);
						else
							imageLoader.loadImage("", imageViewPhoto);
					}
				};
				at.execute(spot.photo_local_uri);
			}
			else if(!TextUtils.isEmpty(spot.photo)) {
				imageLoader.loadImage(spot.photo, imageViewPhoto);
			} else if(mGApiClient != null && !TextUtils.isEmpty(spot.place_id)) {
				imageLoader.loadImage("", imageViewPhoto);
				mGooglePhotoTask = new GooglePhotoTask(mGApiClient, spot.place_id, mImageViewWidth, mImageViewWidth);
				mGooglePhotoTask.execute();
			} else {
				imageLoader.loadImage("", imageViewPhoto);
			}
		}
	}

	/**
	 * Location.distanceBetween writes the distance in meters to res[0], truncated to whole meters
	 * here; below 1000 it reads like "850m", otherwise one decimal in km, so 1234 gives "1.2 km"
	 * with the default locale's decimal mark.
	 */
	private String getDistanceString(double lat1, double lng1, double lat2, double lng2){
		float[] res = new float[3];
		Location.distanceBetween(lat1, lng1, lat2, lng2, res);
		int distance = (int)res[0];
		if(distance<1000) {
			return distance + "m";
		} else {
			return String.format("%.1f km", distance/(float)1000);
		}
	}

	/**
	 * Places photo task whose result is applied only if its place id still matches the bound
	 * spot's; a null result leaves the current image.
	 */
	private class GooglePhotoTask extends GooglePlacePhotosTask {
		public GooglePhotoTask(GoogleApiClient apiClient, String placeId, int desiredWidth, int desiredHeight) {
			super(apiClient, placeId, desiredWidth, desiredHeight);
		}

		@Override
		protected void onPostExecute(AttributedPhoto attributedPhoto) {
			super.onPostExecute(attributedPhoto);
			if(attributedPhoto==null){
				return;
			}
			if(!TextUtils.isEmpty(getPlaceId())&&getPlaceId().equals(spot.place_id))
				imageViewPhoto.setImageBitmap(attributedPhoto.bitmap);
		}

	}

}
