/*
 * Wraps the list_item_ad layout, whose root FrameLayout itself serves as the container for ad
 * content. Because there is no child lookup, bind cannot fail on a missing id.
 */
package com.zenbevio.android.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zenbevio.android.common.R;

public final class ListItemAdBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  private ListItemAdBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout adContainer) {
    this.rootView = rootView;
    this.adContainer = adContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the root explicitly afterwards lets callers choose
    // attachment; a given parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.list_item_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemAdBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root and adContainer are the same view, so a root that is not a FrameLayout fails on
    // this cast with ClassCastException.
    FrameLayout adContainer = (FrameLayout) rootView;

    return new ListItemAdBinding((FrameLayout) rootView, adContainer);
  }
}
