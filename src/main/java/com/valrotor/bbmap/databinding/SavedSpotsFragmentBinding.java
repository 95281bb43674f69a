/*
 * Gives typed access to saved_spots_fragment. bind finds recyclerview and toolbar, checking
 * recyclerview first, and keeps them with the LinearLayout root. inflate parses the layout and
 * passes its root to bind. A missing view makes bind throw a NullPointerException carrying the
 * id's resource name.
 */
package com.valrotor.bbmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.valrotor.bbmap.R;

/**
 * View references for saved_spots_fragment, shared by the saved-countries and saved-spots lists:
 * a LinearLayout root with a toolbar above the recyclerview.
 */
public final class SavedSpotsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private: instances come only from bind, after both views were found.
   */
  private SavedSpotsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerview, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.recyclerview = recyclerview;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SavedSpotsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SavedSpotsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; a true attachToParent adds the root to the parent afterwards
    // and needs that parent to be non-null.
    View root = inflater.inflate(R.layout.saved_spots_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SavedSpotsFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // recyclerview is looked up first, so if both are missing the message names recyclerview.
      RecyclerView recyclerview = rootView.findViewById(R.id.recyclerview);
      if (recyclerview == null) {
        id = R.id.recyclerview;
        break missingId;
      }
      Toolbar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        id = R.id.toolbar;
        break missingId;
      }
      // A root of any type other than LinearLayout makes this cast throw ClassCastException.
      return new SavedSpotsFragmentBinding((LinearLayout) rootView, recyclerview, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
