/*
 * Binds the large ad layout built from plain Android widgets: a LinearLayout root holding text, an
 * icon, a rating bar, an action button and an ad-choices placeholder. The inflate overloads
 * produce the view tree and pass its root to bind. bind fetches nine required children by ID in a
 * fixed order and returns a binding only when all nine exist.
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

import com.zenbevio.android.common.R;

public final class AdLBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView adTag;

  /**
   * Here the placeholder is a LinearLayout; if the layout declares this ID on another view type,
   * the assignment from findViewById fails with a ClassCastException.
   */
  @NonNull
  public final LinearLayout adchoicePlaceholder;

  @NonNull
  public final TextView body;

  @NonNull
  public final AppCompatButton buttonAction;

  @NonNull
  public final TextView caption;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final RatingBar rating;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private AdLBinding(@NonNull LinearLayout rootView, @NonNull TextView adTag,
      @NonNull LinearLayout adchoicePlaceholder, @NonNull TextView body,
      @NonNull AppCompatButton buttonAction, @NonNull TextView caption, @NonNull ImageView icon,
      @NonNull RatingBar rating, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.adTag = adTag;
    this.adchoicePlaceholder = adchoicePlaceholder;
    this.body = body;
    this.buttonAction = buttonAction;
    this.caption = caption;
    this.icon = icon;
    this.rating = rating;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdLBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params during inflation; attaching is done afterwards by
   * addView, so passing attachToParent as true needs a non-null parent.
   */
  @NonNull
  public static AdLBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.ad_l, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdLBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported below.
    int id;
    // Each step sets id before its lookup, so a break carries the exact failing ID out of the
    // block. For example, with ad_tag through caption present but icon absent, the error names
    // icon and rating, subtitle and title are never looked up.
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

      // The root is cast only after all nine lookups succeed. A root that is not a LinearLayout
      // therefore passes every child check and then fails here.
      return new AdLBinding((LinearLayout) rootView, adTag, adchoicePlaceholder, body,
          buttonAction, caption, icon, rating, subtitle, title);
    }
    // The numeric ID becomes its full resource name, ending in ":id/" and the entry, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
