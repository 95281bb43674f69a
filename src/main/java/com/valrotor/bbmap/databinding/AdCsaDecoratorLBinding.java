/*
 * Holds the ad_csa_decorator_l layout, whose root LinearLayout is itself the ad view container, so
 * rootView and adViewContainer are the same object. inflate builds the view and calls bind, which
 * only casts the root and looks nothing up by ID.
 */
package com.valrotor.bbmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.valrotor.bbmap.R;

public final class AdCsaDecoratorLBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout adViewContainer;

  private AdCsaDecoratorLBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout adViewContainer) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdCsaDecoratorLBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdCsaDecoratorLBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ad_csa_decorator_l, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdCsaDecoratorLBinding bind(@NonNull View rootView) {
    // The explicit check gives a NullPointerException labelled rootView instead of a later
    // failure; a root that is not a LinearLayout throws ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout adViewContainer = (LinearLayout) rootView;

    return new AdCsaDecoratorLBinding((LinearLayout) rootView, adViewContainer);
  }
}
