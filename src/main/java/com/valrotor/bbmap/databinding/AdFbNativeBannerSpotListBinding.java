/*
 * Gives typed access to the six child views of the ad_fb_native_banner_spot_list layout, including
 * a MediaView icon from the Facebook ads library, plus its LinearLayout root. The two inflate
 * overloads build the layout and pass its root to bind, which resolves every child by ID in
 * declaration order before constructing the holder. If any lookup returns null, bind throws
 * NullPointerException carrying that view's resource name, so a layout edit that drops or renames
 * an ID shows up on first use.
 */
package com.valrotor.bbmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.valrotor.bbmap.R;
import com.facebook.ads.MediaView;

public final class AdFbNativeBannerSpotListBinding implements ViewBinding {
  /**
   * The root is the inflated LinearLayout itself; bind casts the view it is given to this type, so
   * any other root type throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView adTag;

  @NonNull
  public final FrameLayout adchoicePlaceholder;

  @NonNull
  public final AppCompatButton buttonAction;

  @NonNull
  public final MediaView nativeAdIcon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private AdFbNativeBannerSpotListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView adTag, @NonNull FrameLayout adchoicePlaceholder,
      @NonNull AppCompatButton buttonAction, @NonNull MediaView nativeAdIcon,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.adTag = adTag;
    this.adchoicePlaceholder = adchoicePlaceholder;
    this.buttonAction = buttonAction;
    this.nativeAdIcon = nativeAdIcon;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdFbNativeBannerSpotListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdFbNativeBannerSpotListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root gets layout parameters from it; attaching is done
    // separately so bind always receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.ad_fb_native_banner_spot_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdFbNativeBannerSpotListBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup stores its ID and leaves this block, skipping the constructor; if both
    // subtitle and title were absent, only subtitle, checked first, would be reported.
    missingId: {
      TextView adTag = rootView.findViewById(R.id.ad_tag);
      if (adTag == null) {
        id = R.id.ad_tag;
        break missingId;
      }
      FrameLayout adchoicePlaceholder = rootView.findViewById(R.id.adchoice_placeholder);
      if (adchoicePlaceholder == null) {
        id = R.id.adchoice_placeholder;
        break missingId;
      }
      AppCompatButton buttonAction = rootView.findViewById(R.id.button_action);
      if (buttonAction == null) {
        id = R.id.button_action;
        break missingId;
      }
      MediaView nativeAdIcon = rootView.findViewById(R.id.native_ad_icon);
      if (nativeAdIcon == null) {
        id = R.id.native_ad_icon;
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
      return new AdFbNativeBannerSpotListBinding((LinearLayout) rootView, adTag,
          adchoicePlaceholder, buttonAction, nativeAdIcon, subtitle, title);
    }
    // getResourceName turns the int ID into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
