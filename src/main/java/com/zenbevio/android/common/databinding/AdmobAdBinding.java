/*
 * Binds the native ad layout whose root is the ad library's NativeAdView. It exposes ten required
 * children, among them a MediaView, rating bar, icon and secondary line container. The inflate
 * overloads inflate the layout and pass its root to bind. bind checks each child by ID in a fixed
 * order and throws on the first missing one, so a returned binding always has every field set.
 */
package com.zenbevio.android.common.databinding;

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

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zenbevio.android.common.R;

public final class AdmobAdBinding implements ViewBinding {
  @NonNull
  private final NativeAdView rootView;

  @NonNull
  public final TextView adTag;

  @NonNull
  public final TextView body;

  @NonNull
  public final AppCompatButton buttonAction;

  @NonNull
  public final TextView caption;

  @NonNull
  public final ImageView icon;

  /**
   * This MediaView comes from the native ad package of the Google ads library, not from the other
   * ad library used in the neighbouring bindings.
   */
  @NonNull
  public final MediaView media;

  @NonNull
  public final RatingBar rating;

  @NonNull
  public final LinearLayout secondaryLine;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private AdmobAdBinding(@NonNull NativeAdView rootView, @NonNull TextView adTag,
      @NonNull TextView body, @NonNull AppCompatButton buttonAction, @NonNull TextView caption,
      @NonNull ImageView icon, @NonNull MediaView media, @NonNull RatingBar rating,
      @NonNull LinearLayout secondaryLine, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.adTag = adTag;
    this.body = body;
    this.buttonAction = buttonAction;
    this.caption = caption;
    this.icon = icon;
    this.media = media;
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

  @NonNull
  public static AdmobAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only for layout params while inflating; attachment happens afterwards with
   * addView and so needs a non-null parent.
   */
  @NonNull
  public static AdmobAdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.admob_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdmobAdBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported below.
    int id;
    // Assigning id ahead of each findViewById means a break leaves the failing ID behind for the
    // error path. For example, if caption and icon are found but media is not, the message names
    // media. This layout has no ad-choices lookup, so the order runs straight from ad_tag to body.
    missingId: {
      id = R.id.ad_tag;
      TextView adTag = rootView.findViewById(id);
      if (adTag == null) {
        break missingId;
      }

      id = R.id.body;
      TextView body = rootView.findViewById(id);
      if (body == null) {
        break missingId;
      }

      id = R.id.button_action;
      AppCompatButton buttonAction = rootView.findViewById(id);
      if (buttonAction == null) {
        break missingId;
      }

      id = R.id.caption;
      TextView caption = rootView.findViewById(id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.media;
      MediaView media = rootView.findViewById(id);
      if (media == null) {
        break missingId;
      }

      id = R.id.rating;
      RatingBar rating = rootView.findViewById(id);
      if (rating == null) {
        break missingId;
      }

      id = R.id.secondary_line;
      LinearLayout secondaryLine = rootView.findViewById(id);
      if (secondaryLine == null) {
        break missingId;
      }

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

      // Only after all ten children are found is the root cast to NativeAdView. A root of another
      // type fails here with ClassCastException.
      return new AdmobAdBinding((NativeAdView) rootView, adTag, body, buttonAction, caption, icon,
          media, rating, secondaryLine, subtitle, title);
    }
    // The integer ID is expanded to its full resource name so the exception shows which layout
    // entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
