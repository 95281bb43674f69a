/*
 * Wraps the empty_view_list_item layout, whose root is a LinearLayout holding one EmptyView, so
 * list code can inflate it and reach that EmptyView as a field. Both inflate overloads end in
 * bind, which looks up the single id and throws if it is absent.
 */
package com.zenbevio.android.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zenbevio.android.common.R;
import com.zenbevio.android.common.ui.widget.EmptyView;

public final class EmptyViewListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EmptyView emptyView;

  private EmptyViewListItemBinding(@NonNull LinearLayout rootView,
      @NonNull EmptyView emptyView) {
    this.rootView = rootView;
    this.emptyView = emptyView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyViewListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached root with no parent, leaving it to the caller to add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyViewListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the parent only supplies layout
    // parameters. Attaching happens below only when requested, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.empty_view_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyViewListItemBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing view and reports its id below.
    int id;
    missingId: {
      id = R.id.empty_view;
      EmptyView emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new EmptyViewListItemBinding((LinearLayout) rootView, emptyView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
