/*
 * Binds the native banner ad layout: it inflates the layout, then finds each required child by ID
 * and keeps it in a public final field. Both inflate overloads route through bind, so every
 * binding has passed the same checks. If any required child is absent, bind throws rather than
 * return a partly filled binding.
 */
package com.zenbevio.android.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.zenbevio.android.common.R;

public final class AdFbNativeBannerBinding implements ViewBinding {
  @NonNull
  private final NativeAdLayout rootView;

  @NonNull
  public final TextView adTag;

  @NonNull
  public final FrameLayout adchoicePlaceholder;

  @NonNull
  public final AppCompatButton buttonAction;

  @NonNull
  public final MediaView nativeAdIcon;

  /**
   * This is the root itself, cast in bind, so it is the same object getRoot returns.
   */
  @NonNull
  public final NativeAdLayout nativeAdLayout;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private AdFbNativeBannerBinding(@NonNull NativeAdLayout rootView, @NonNull TextView adTag,
      @NonNull FrameLayout adchoicePlaceholder, @NonNull AppCompatButton buttonAction,
      @NonNull MediaView nativeAdIcon, @NonNull NativeAdLayout nativeAdLayout,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.adTag = adTag;
    this.adchoicePlaceholder = adchoicePlaceholder;
    this.buttonAction = buttonAction;
    this.nativeAdIcon = nativeAdIcon;
    this.nativeAdLayout = nativeAdLayout;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public NativeAdLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdFbNativeBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is given to the inflater only for layout params; attaching happens afterwards with
   * addView and needs a non-null parent.
   */
  @NonNull
  public static AdFbNativeBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ad_fb_native_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdFbNativeBannerBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported below.
    int id;
    // The id variable is assigned before each lookup, so a break leaves it holding the ID that
    // failed. Reaching the return means all six lookups succeeded. For example, if ad_tag is found
    // but adchoice_placeholder is not, id still holds R.id.adchoice_placeholder when control
    // leaves the block.
    missingId: {
      id = R.id.ad_tag;
      TextView adTag = rootView.findViewById(id);
      if (adTag == null) {
        break missingId;
      }

      id = R.id.adchoice_placeholder;
      FrameLayout adchoicePlaceholder = rootView.findViewById(id);
      if (adchoicePlaceholder == null) {
        break missingId;
      }

      id = R.id.button_action;
      AppCompatButton buttonAction = rootView.findViewById(id);
      if (buttonAction == null) {
        break missingId;
      }

      id = R.id.native_ad_icon;
      MediaView nativeAdIcon = rootView.findViewById(id);
      if (nativeAdIcon == null) {
        break missingId;
      }

      // This is not a lookup and so can never trigger the missing-view path; a root of another
      // type throws ClassCastException here instead.
      NativeAdLayout nativeAdLayout = (NativeAdLayout) rootView;

      id = R.id.subtitle;
      TextView subtitle = rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new AdFbNativeBannerBinding((NativeAdLayout) rootView, adTag, adchoicePlaceholder,
          buttonAction, nativeAdIcon, nativeAdLayout, subtitle, title);
    }
    // The numeric ID is turned into its full resource name, such as one ending in ":id/subtitle",
    // so the message shows which layout entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
