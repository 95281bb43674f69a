/*
 * Gives typed access to activity_map_preview. inflate parses the layout and passes its root to
 * bind. bind requires bottom_sheet and recyclerview under a CoordinatorLayout root, and otherwise
 * throws a NullPointerException naming the missing id.
 */
package com.valrotor.bbmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.valrotor.bbmap.R;

/**
 * Holds the root, a LinearLayout bottom sheet and a RecyclerView, each found once in bind and kept
 * in final fields.
 */
public final class ActivityMapPreviewBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final RecyclerView recyclerview;

  private ActivityMapPreviewBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout bottomSheet, @NonNull RecyclerView recyclerview) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.recyclerview = recyclerview;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMapPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When attachToParent is true the root is added to the
    // parent afterwards, so that parent must not be null.
    View root = inflater.inflate(R.layout.activity_map_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMapPreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // bottom_sheet is checked first, so when both views are missing the message names
      // bottom_sheet.
      LinearLayout bottomSheet = rootView.findViewById(R.id.bottom_sheet);
      if (bottomSheet == null) {
        id = R.id.bottom_sheet;
        break missingId;
      }
      RecyclerView recyclerview = rootView.findViewById(R.id.recyclerview);
      if (recyclerview == null) {
        id = R.id.recyclerview;
        break missingId;
      }
      // A root that is not a CoordinatorLayout makes this cast throw ClassCastException.
      return new ActivityMapPreviewBinding((CoordinatorLayout) rootView, bottomSheet, recyclerview);
    }
    // id holds whichever lookup failed, and its resource name becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
