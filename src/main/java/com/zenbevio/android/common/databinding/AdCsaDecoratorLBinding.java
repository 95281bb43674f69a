/*
 * Binds the decorator ad layout, whose root LinearLayout doubles as the ad container. Both inflate
 * overloads end in bind, and bind does no child lookups, only a null check and a cast.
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

public final class AdCsaDecoratorLBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, so views added here become direct children of the root.
   */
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

  /**
   * The parent is passed to the inflater only so it can supply layout params; attaching is a
   * separate addView step, so a caller passing attachToParent as true must also pass a parent.
   */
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
    // The check runs despite the annotation because Java callers can still pass null; a root that
    // is not a LinearLayout fails at the cast instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root layout itself serves as the ad container.
    LinearLayout adViewContainer = (LinearLayout) rootView;

    return new AdCsaDecoratorLBinding((LinearLayout) rootView, adViewContainer);
  }
}
