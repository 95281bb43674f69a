/*
 * Binds the full native ad layout, which adds a body text and a large media view to the banner
 * fields. The inflate overloads inflate the layout and pass the root to bind. bind resolves each
 * required child by ID in a fixed order and stores it in a final field. If any lookup fails, bind
 * throws instead of returning a binding.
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

public final class AdFbNativeBinding implements ViewBinding {
  @NonNull
  private final NativeAdLayout rootView;

  @NonNull
  public final TextView adTag;

  @NonNull
  public final FrameLayout adchoicePlaceholder;

  @NonNull
  public final TextView body;

  @NonNull
  public final AppCompatButton buttonAction;

  /**
   * This is a separate MediaView from nativeAdIcon; both are required, and each is found by its
   * own ID.
   */
  @NonNull
  public final MediaView media;

  @NonNull
  public final MediaView nativeAdIcon;

  /**
   * This field refers to the root view, not a child, so it is identical to what getRoot returns.
   */
  @NonNull
  public final NativeAdLayout nativeAdLayout;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private AdFbNativeBinding(@NonNull NativeAdLayout rootView, @NonNull TextView adTag,
      @NonNull FrameLayout adchoicePlaceholder, @NonNull TextView body,
      @NonNull AppCompatButton buttonAction, @NonNull MediaView media,
      @NonNull MediaView nativeAdIcon, @NonNull NativeAdLayout nativeAdLayout,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.adTag = adTag;
    this.adchoicePlaceholder = adchoicePlaceholder;
    this.body = body;
    this.buttonAction = buttonAction;
    this.media = media;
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
  public static AdFbNativeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches directly. Passing the parent only lets the inflater build fitting
   * layout params; addView then attaches, so attachToParent as true needs a real parent.
   */
  @NonNull
  public static AdFbNativeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ad_fb_native, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdFbNativeBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported below.
    int id;
    // Because id is updated just before each findViewById, breaking out leaves the failing ID in
    // place. For example, if body and button_action exist but media does not, the exception names
    // media and the later lookups never run.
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

      id = R.id.media;
      MediaView media = rootView.findViewById(id);
      if (media == null) {
        break missingId;
      }

      id = R.id.native_ad_icon;
      MediaView nativeAdIcon = rootView.findViewById(id);
      if (nativeAdIcon == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so it cannot be reported missing; a root of the
      // wrong type fails with ClassCastException.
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

      return new AdFbNativeBinding((NativeAdLayout) rootView, adTag, adchoicePlaceholder, body,
          buttonAction, media, nativeAdIcon, nativeAdLayout, subtitle, title);
    }
    // getResourceName expands the integer ID into the package, type and entry name, so the message
    // names the missing layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
