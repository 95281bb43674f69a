/*
 * Binds the rules layout, a ScrollView holding one required TextView, to typed fields. It takes
 * the same path as the register binding: inflate detached from the parent, add the root with
 * addView only when asked, then look up the child in bind. When the rules view is absent, bind
 * throws a NullPointerException naming its id and returns nothing.
 */
package com.fenrovo.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenrovo.android.R;

/**
 * View binding of the rules_activity layout (RulesActivity).
 */
public final class RulesActivityBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView rules;

  private RulesActivityBinding(@NonNull ScrollView rootView, @NonNull TextView rules) {
    this.rootView = rootView;
    this.rules = rules;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RulesActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RulesActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the layout's own root as the return value; attaching happens
    // separately through addView.
    View root = inflater.inflate(R.layout.rules_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RulesActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.rules;
      TextView rules = rootView.findViewById(id);
      if (rules == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a ScrollView; any other root type throws a
      // ClassCastException here.
      return new RulesActivityBinding((ScrollView) rootView, rules);
    }
    // Reached only through the break, with id still holding R.id.rules.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
