/*
 * Binds the admob_ad_spot_list layout, whose root is a NativeAdView from the Google Mobile Ads
 * library, to eleven typed child fields covering the ad's text, icon, rating, action and remove-ad
 * buttons and adchoice placeholder. inflate creates the view tree without letting the inflater
 * attach it, optionally adds it to a parent, then delegates to bind. bind walks the IDs in a fixed
 * order, stops at the first that is absent and throws NullPointerException with its resource name;
 * only when all eleven are found does it return a holder.
 */
package com.valrotor.bbmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.valrotor.bbmap.R;
import com.google.android.gms.ads.nativead.NativeAdView;

public final class AdmobAdSpotListBinding implements ViewBinding {
  /**
   * Typed as NativeAdView rather than a generic layout, so getRoot hands callers the ad view
   * directly without a cast.
   */
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final TextView adTag;

  /**
   * Declared as LinearLayout, while the same adchoice_placeholder ID is a FrameLayout in
   * AdFbNativeBannerSpotListBinding, so code shared between the two can only treat it as a
   * ViewGroup.
   */
  @NonNull
  public final LinearLayout adchoicePlaceholder;

  @NonNull
  public final TextView body;

  @NonNull
  public final AppCompatButton buttonAction;

  @NonNull
  public final AppCompatButton buttonRemoveAd;

  @NonNull
  public final TextView caption;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final RatingBar rating;

  @NonNull
  public final LinearLayout secondaryLine;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private AdmobAdSpotListBinding(@NonNull NativeAdView rootView, @NonNull TextView adTag,
      @NonNull LinearLayout adchoicePlaceholder, @NonNull TextView body,
      @NonNull AppCompatButton buttonAction, @NonNull AppCompatButton buttonRemoveAd,
      @NonNull TextView caption, @NonNull ImageView icon, @NonNull RatingBar rating,
      @NonNull LinearLayout secondaryLine, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.adTag = adTag;
    this.adchoicePlaceholder = adchoicePlaceholder;
    this.body = body;
    this.buttonAction = buttonAction;
    this.buttonRemoveAd = buttonRemoveAd;
    this.caption = caption;
    this.icon = icon;
    this.rating = rating;
    this.secondaryLine = secondaryLine;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public NativeAdView getRoot() {
    return rootView;
  }

  /**
   * With no parent the root gets no layout parameters from a container and is left detached.
   */
  @NonNull
  public static AdmobAdSpotListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdmobAdSpotListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.admob_ad_spot_list, parent, false);
    // Attaching after inflating keeps the returned view the layout root; with attachToParent true
    // a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdmobAdSpotListBinding bind(@NonNull View rootView) {
    int id;
    // For example, a layout missing only rating passes the first seven lookups, sets id to
    // R.id.rating and never reaches secondary_line, subtitle or title.
    missingId: {
      TextView adTag = rootView.findViewById(R.id.ad_tag);
      if (adTag == null) {
        id = R.id.ad_tag;
        break missingId;
      }
      LinearLayout adchoicePlaceholder = rootView.findViewById(R.id.adchoice_placeholder);
      if (adchoicePlaceholder == null) {
        id = R.id.adchoice_placeholder;
        break missingId;
      }
      TextView body = rootView.findViewById(R.id.body);
      if (body == null) {
        id = R.id.body;
        break missingId;
      }
      AppCompatButton buttonAction = rootView.findViewById(R.id.button_action);
      if (buttonAction == null) {
        id = R.id.button_action;
        break missingId;
      }
      AppCompatButton buttonRemoveAd = rootView.findViewById(R.id.button_remove_ad);
      if (buttonRemoveAd == null) {
        id = R.id.button_remove_ad;
        break missingId;
      }
      TextView caption = rootView.findViewById(R.id.caption);
      if (caption == null) {
        id = R.id.caption;
        break missingId;
      }
      ImageView icon = rootView.findViewById(R.id.icon);
      if (icon == null) {
        id = R.id.icon;
        break missingId;
      }
      RatingBar rating = rootView.findViewById(R.id.rating);
      if (rating == null) {
        id = R.id.rating;
        break missingId;
      }
      LinearLayout secondaryLine = rootView.findViewById(R.id.secondary_line);
      if (secondaryLine == null) {
        id = R.id.secondary_line;
        break missingId;
      }
      TextView subtitle = rootView.findViewById(R.id.subtitle);
      if (subtitle == null) {
        id = R.id.subtitle;
        break missingId;
      }
      TextView title = rootView.findViewById(R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }
      // The cast to NativeAdView throws ClassCastException if bind is handed a root of another
      // type, even after every child was found.
      return new AdmobAdSpotListBinding((NativeAdView) rootView, adTag, adchoicePlaceholder, body,
          buttonAction, buttonRemoveAd, caption, icon, rating, secondaryLine, subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
