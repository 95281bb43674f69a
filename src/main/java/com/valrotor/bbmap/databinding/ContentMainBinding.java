/*
 * Exposes the content_main layout's FrameLayout root together with its map container, the
 * right-side controls column and the location, online and settings image buttons. Callers either
 * inflate through one of the inflate overloads or wrap an existing tree with bind; both paths end
 * in bind, which looks up the five IDs and either builds the holder or throws NullPointerException
 * naming the first absent one.
 */
package com.valrotor.bbmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valrotor.bbmap.R;

public final class ContentMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView buttonMyLocation;

  @NonNull
  public final LinearLayout controlsRight;

  /**
   * A separate FrameLayout from the root; bind resolves it by ID, so it may sit at any depth under
   * the root.
   */
  @NonNull
  public final FrameLayout mapContainer;

  @NonNull
  public final ImageView onlineButton;

  @NonNull
  public final ImageView settingsButton;

  private ContentMainBinding(@NonNull FrameLayout rootView, @NonNull ImageView buttonMyLocation,
      @NonNull LinearLayout controlsRight, @NonNull FrameLayout mapContainer,
      @NonNull ImageView onlineButton, @NonNull ImageView settingsButton) {
    this.rootView = rootView;
    this.buttonMyLocation = buttonMyLocation;
    this.controlsRight = controlsRight;
    this.mapContainer = mapContainer;
    this.onlineButton = onlineButton;
    this.settingsButton = settingsButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, since LayoutInflater would otherwise return
    // the parent rather than the content_main root that bind expects.
    View root = inflater.inflate(R.layout.content_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    int id;
    // findViewById searches the whole subtree under rootView, including rootView itself, so a
    // match can sit at any depth; the checks stop at the first null.
    missingId: {
      ImageView buttonMyLocation = rootView.findViewById(R.id.button_my_location);
      if (buttonMyLocation == null) {
        id = R.id.button_my_location;
        break missingId;
      }
      LinearLayout controlsRight = rootView.findViewById(R.id.controls_right);
      if (controlsRight == null) {
        id = R.id.controls_right;
        break missingId;
      }
      FrameLayout mapContainer = rootView.findViewById(R.id.map_container);
      if (mapContainer == null) {
        id = R.id.map_container;
        break missingId;
      }
      ImageView onlineButton = rootView.findViewById(R.id.online_button);
      if (onlineButton == null) {
        id = R.id.online_button;
        break missingId;
      }
      ImageView settingsButton = rootView.findViewById(R.id.settings_button);
      if (settingsButton == null) {
        id = R.id.settings_button;
        break missingId;
      }
      return new ContentMainBinding((FrameLayout) rootView, buttonMyLocation, controlsRight,
          mapContainer, onlineButton, settingsButton);
    }
    // Only reached through a break, so id is always assigned before use here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
