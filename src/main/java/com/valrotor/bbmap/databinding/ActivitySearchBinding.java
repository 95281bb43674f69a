/*
 * Gives typed access to activity_search. bind finds recyclerview, text_query and toolbar in that
 * order under a LinearLayout root and keeps them as final fields. inflate parses the layout and
 * goes through bind. The first missing view stops binding with a NullPointerException naming its
 * id.
 */
package com.valrotor.bbmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.valrotor.bbmap.R;

/**
 * Typed, non-null handles to the views of the activity_search layout.
 */
public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final EditText textQuery;

  /**
   * The AndroidX AppCompat Toolbar, not the platform android.widget.Toolbar, so the view with id
   * toolbar must be of this type.
   */
  @NonNull
  public final Toolbar toolbar;

  private ActivitySearchBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerview,
      @NonNull EditText textQuery, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.recyclerview = recyclerview;
    this.textQuery = textQuery;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached; the root is added to the parent afterwards only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is assigned before each lookup, so after a break it still names the view just searched
      // for.
      id = R.id.recyclerview;
      RecyclerView recyclerview = rootView.findViewById(id);
      if (recyclerview == null) {
        break missingId;
      }

      id = R.id.text_query;
      // findViewById is generic and the cast happens at this assignment. A text_query view that is
      // not an EditText throws ClassCastException here, not a NullPointerException.
      EditText textQuery = rootView.findViewById(id);
      if (textQuery == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ActivitySearchBinding((LinearLayout) rootView, recyclerview, textQuery, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
