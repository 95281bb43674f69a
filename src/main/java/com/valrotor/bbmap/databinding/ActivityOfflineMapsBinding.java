/*
 * Gives typed access to activity_offline_maps. bind finds empty_view and recyclerview under a
 * FrameLayout root, and inflate parses the layout and hands its root to bind. A missing view ends
 * binding with a NullPointerException that names its id.
 */
package com.valrotor.bbmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.valrotor.bbmap.R;

/**
 * Holds the root, a TextView used as the empty view and a RecyclerView, all fixed once bind
 * returns.
 */
public final class ActivityOfflineMapsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final RecyclerView recyclerview;

  private ActivityOfflineMapsBinding(@NonNull FrameLayout rootView, @NonNull TextView emptyView,
      @NonNull RecyclerView recyclerview) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.recyclerview = recyclerview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOfflineMapsBinding inflate(@NonNull LayoutInflater inflater) {
    // One-argument form: no parent, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOfflineMapsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and then added by hand only when asked, so bind always receives the
    // layout's root. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_offline_maps, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOfflineMapsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // empty_view is checked before recyclerview, so with both missing the message names
      // empty_view.
      TextView emptyView = rootView.findViewById(R.id.empty_view);
      if (emptyView == null) {
        id = R.id.empty_view;
        break missingId;
      }
      RecyclerView recyclerview = rootView.findViewById(R.id.recyclerview);
      if (recyclerview == null) {
        id = R.id.recyclerview;
        break missingId;
      }
      // The cast requires a FrameLayout root; any other root type throws ClassCastException.
      return new ActivityOfflineMapsBinding((FrameLayout) rootView, emptyView, recyclerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
