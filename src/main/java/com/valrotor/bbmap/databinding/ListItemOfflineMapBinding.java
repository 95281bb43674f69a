/*
 * Binds the list_item_offline_map row: a LinearLayout root with three ImageViews for lock, menu
 * and state and three TextViews for primary, secondary and subtitle text. inflate never lets
 * LayoutInflater attach the row; it adds it to the parent only on request, then calls bind. bind
 * finds the six children in declaration order and throws NullPointerException naming the first one
 * absent, so no holder is ever returned with a null field.
 */
package com.valrotor.bbmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valrotor.bbmap.R;

public final class ListItemOfflineMapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * All six child fields are final and set once by the private constructor, so a holder's
   * references stay fixed for its lifetime even if views are later removed from the tree.
   */
  @NonNull
  public final ImageView buttonLock;

  @NonNull
  public final ImageView buttonMenu;

  @NonNull
  public final ImageView imageState;

  @NonNull
  public final TextView textPrimary;

  @NonNull
  public final TextView textSecondary;

  @NonNull
  public final TextView textSubtitle;

  /**
   * Private so that instances come only from bind, where the non-null checks on every field are
   * made.
   */
  private ListItemOfflineMapBinding(@NonNull LinearLayout rootView, @NonNull ImageView buttonLock,
      @NonNull ImageView buttonMenu, @NonNull ImageView imageState, @NonNull TextView textPrimary,
      @NonNull TextView textSecondary, @NonNull TextView textSubtitle) {
    this.rootView = rootView;
    this.buttonLock = buttonLock;
    this.buttonMenu = buttonMenu;
    this.imageState = imageState;
    this.textPrimary = textPrimary;
    this.textSecondary = textSecondary;
    this.textSubtitle = textSubtitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemOfflineMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemOfflineMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.list_item_offline_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemOfflineMapBinding bind(@NonNull View rootView) {
    int id;
    // If, say, button_menu were missing from the layout, button_lock resolves, the second lookup
    // returns null, id becomes R.id.button_menu and control jumps straight to the throw.
    missingId: {
      ImageView buttonLock = rootView.findViewById(R.id.button_lock);
      if (buttonLock == null) {
        id = R.id.button_lock;
        break missingId;
      }
      ImageView buttonMenu = rootView.findViewById(R.id.button_menu);
      if (buttonMenu == null) {
        id = R.id.button_menu;
        break missingId;
      }
      ImageView imageState = rootView.findViewById(R.id.image_state);
      if (imageState == null) {
        id = R.id.image_state;
        break missingId;
      }
      TextView textPrimary = rootView.findViewById(R.id.text_primary);
      if (textPrimary == null) {
        id = R.id.text_primary;
        break missingId;
      }
      TextView textSecondary = rootView.findViewById(R.id.text_secondary);
      if (textSecondary == null) {
        id = R.id.text_secondary;
        break missingId;
      }
      TextView textSubtitle = rootView.findViewById(R.id.text_subtitle);
      if (textSubtitle == null) {
        id = R.id.text_subtitle;
        break missingId;
      }
      return new ListItemOfflineMapBinding((LinearLayout) rootView, buttonLock, buttonMenu,
          imageState, textPrimary, textSecondary, textSubtitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
