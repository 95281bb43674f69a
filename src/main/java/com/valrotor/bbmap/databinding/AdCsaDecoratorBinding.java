/*
 * Wraps the ad_csa_decorator layout so callers reach its LinearLayout root, the ad_view_container
 * LinearLayout and the photo ImageView as typed fields. Either inflate overload builds the layout
 * and hands the root to bind, which looks up each child by ID and either builds the holder or
 * throws NullPointerException naming the first ID it cannot find.
 */
package com.valrotor.bbmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valrotor.bbmap.R;

public final class AdCsaDecoratorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout adViewContainer;

  @NonNull
  public final ImageView photo;

  private AdCsaDecoratorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout adViewContainer, @NonNull ImageView photo) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.photo = photo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdCsaDecoratorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdCsaDecoratorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The flag passed to LayoutInflater is always false, so the parent only supplies layout
    // parameters and the returned view is the layout root; attaching happens below, and a true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.ad_csa_decorator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdCsaDecoratorBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup records its ID and breaks out of this labelled block to the single throw
    // below, so the checks run in field order and only the first missing view is reported.
    missingId: {
      LinearLayout adViewContainer = rootView.findViewById(R.id.ad_view_container);
      if (adViewContainer == null) {
        id = R.id.ad_view_container;
        break missingId;
      }
      ImageView photo = rootView.findViewById(R.id.photo);
      if (photo == null) {
        id = R.id.photo;
        break missingId;
      }
      return new AdCsaDecoratorBinding((LinearLayout) rootView, adViewContainer, photo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
