/*
 * Binds the small ad layout, a FrameLayout root with eleven required children. These include a
 * second button and a secondary line container beside the title, text, icon, rating and ad-choices
 * views. The inflate overloads create the view tree and hand its root to bind. bind finds each
 * child by ID in order and fails on the first one absent.
 */
package com.zenbevio.android.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.zenbevio.android.common.R;

public final class AdSBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView adTag;

  @NonNull
  public final LinearLayout adchoicePlaceholder;

  @NonNull
  public final TextView body;

  @NonNull
  public final AppCompatButton buttonAction;

  /**
   * This is a separate button from buttonAction, and both must exist for bind to succeed.
   */
  @NonNull
  public final AppCompatButton buttonRemoveAd;

  @NonNull
  public final TextView caption;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final RatingBar rating;

  /**
   * This is a container view found by its own ID, so it is required even though it holds other
   * fields' views.
   */
  @NonNull
  public final LinearLayout secondaryLine;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private AdSBinding(@NonNull FrameLayout rootView, @NonNull TextView adTag,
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
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdSBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation uses the parent only for layout params. Attaching is a separate addView call, so
   * attachToParent as true requires a parent.
   */
  @NonNull
  public static AdSBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.ad_s, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdSBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported below.
    int id;
    // The id variable always holds the ID of the lookup just tried, so break passes the failing
    // one to the code after the block. For example, if every view up to button_action exists but
    // button_remove_ad is missing, the error names button_remove_ad. Then caption, icon, rating,
    // secondary_line, subtitle and title are never searched.
    missingId: {
      id = R.id.ad_tag;
      TextView adTag = rootView.findViewById(id);
      if (adTag == null) {
        break missingId;
      }

      id = R.id.adchoice_placeholder;
      LinearLayout adchoicePlaceholder = rootView.findViewById(id);
      if (adchoicePlaceholder == null) {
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

      id = R.id.button_remove_ad;
      AppCompatButton buttonRemoveAd = rootView.findViewById(id);
      if (buttonRemoveAd == null) {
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

      // The FrameLayout cast on the root happens only after all eleven children are found, so a
      // wrongly typed root surfaces here as ClassCastException.
      return new AdSBinding((FrameLayout) rootView, adTag, adchoicePlaceholder, body, buttonAction,
          buttonRemoveAd, caption, icon, rating, secondaryLine, subtitle, title);
    }
    // getResourceName turns the integer into the full package:id/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
