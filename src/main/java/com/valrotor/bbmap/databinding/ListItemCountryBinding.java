/*
 * Provides the list_item_country row's LinearLayout root and its count and title TextViews.
 * inflate builds the row and passes it to bind, which resolves count then title and throws
 * NullPointerException naming whichever is absent first.
 */
package com.valrotor.bbmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valrotor.bbmap.R;

public final class ListItemCountryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView count;

  @NonNull
  public final TextView title;

  private ListItemCountryBinding(@NonNull LinearLayout rootView, @NonNull TextView count,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.count = count;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemCountryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemCountryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters even when the row is not attached, so callers whose
    // container adds the row itself should pass the parent with attachToParent false.
    View root = inflater.inflate(R.layout.list_item_country, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemCountryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked before title, so a row lacking both reports count.
      TextView count = rootView.findViewById(R.id.count);
      if (count == null) {
        id = R.id.count;
        break missingId;
      }
      TextView title = rootView.findViewById(R.id.title);
      if (title == null) {
        id = R.id.title;
        break missingId;
      }
      return new ListItemCountryBinding((LinearLayout) rootView, count, title);
    }
    // The message is the fixed prefix followed by the resource name in package:id/entry form, for
    // example ending in id/title when the title lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
