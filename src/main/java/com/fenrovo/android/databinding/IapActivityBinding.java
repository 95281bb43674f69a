/*
 * Binds a layout whose root is itself the RecyclerView, so no lookup by id is needed and the same
 * object is stored as both the root and the recyclerview field. inflate always inflates detached
 * and adds the view to parent itself when attachToParent is true, which then requires a non-null
 * parent.
 */
package com.fenrovo.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.fenrovo.android.R;

/**
 * View binding of the iap_activity layout (IAPActivity).
 */
public final class IapActivityBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView recyclerview;

  private IapActivityBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView recyclerview) {
    this.rootView = rootView;
    this.recyclerview = recyclerview;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static IapActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IapActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.iap_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IapActivityBinding bind(@NonNull View rootView) {
    // The root view is itself the recyclerview view.
    if (rootView == null) {
      // Reached only when null is passed despite @NonNull; a root that is not a RecyclerView
      // instead fails at the cast below with ClassCastException.
      throw new NullPointerException("rootView");
    }
    RecyclerView recyclerview = (RecyclerView) rootView;
    return new IapActivityBinding(recyclerview, recyclerview);
  }
}
