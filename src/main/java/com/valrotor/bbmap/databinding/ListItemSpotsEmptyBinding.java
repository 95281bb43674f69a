/*
 * Binds the list_item_spots_empty layout, exposing three text lines as typed fields. Inflating
 * hands the new root to bind, which requires all three TextViews to be present and otherwise
 * throws, naming the first missing id.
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

public final class ListItemSpotsEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textFirstLine;

  @NonNull
  public final TextView textSecondLine;

  @NonNull
  public final TextView textThirdLine;

  /**
   * Private, so bind is the only caller and every field is guaranteed non-null; all three
   * parameters are TextView, so swapping them in bind would still compile but mislabel the lines.
   */
  private ListItemSpotsEmptyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textFirstLine, @NonNull TextView textSecondLine,
      @NonNull TextView textThirdLine) {
    this.rootView = rootView;
    this.textFirstLine = textFirstLine;
    this.textSecondLine = textSecondLine;
    this.textThirdLine = textThirdLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemSpotsEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemSpotsEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater builds LayoutParams from parent without attaching, so it returns the layout
    // root; when attachToParent is true the root is added by hand and parent must be non-null.
    View root = inflater.inflate(R.layout.list_item_spots_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemSpotsEmptyBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Lookups run first, second, third line in order, and the first absent one ends the search;
    // for example, without text_second_line the third line is never looked up.
    missingId: {
      id = R.id.text_first_line;
      TextView textFirstLine = rootView.findViewById(id);
      if (textFirstLine == null) {
        break missingId;
      }

      id = R.id.text_second_line;
      TextView textSecondLine = rootView.findViewById(id);
      if (textSecondLine == null) {
        break missingId;
      }

      id = R.id.text_third_line;
      TextView textThirdLine = rootView.findViewById(id);
      if (textThirdLine == null) {
        break missingId;
      }

      return new ListItemSpotsEmptyBinding((LinearLayout) rootView, textFirstLine, textSecondLine,
          textThirdLine);
    }
    // The resource name of the missing id is placed in the exception message so the failure names
    // the layout element that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
