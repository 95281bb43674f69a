/*
 * Declares the data-binding class for spot_detail_fragment: seven final view fields, the bindable
 * model, and a static inflate. inflate delegates to ViewDataBinding.inflateInternal with the
 * default binding component. A subclass supplies setModel and the binding logic, and getModel
 * returns whatever that subclass stored in mModel.
 */
package com.valrotor.bbmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valrotor.bbmap.R;
import com.valrotor.bbmap.spot.SpotDetailViewModel;

/**
 * Binding of spot_detail_fragment with the variable "model". The view fields are in alphabetical
 * order, the order of the constructor parameters.
 */
public abstract class SpotDetailFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView buttonCloseDetail;

  @NonNull
  public final TextView distance;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final TextView spotTitle;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView toplabel;

  @Bindable
  protected SpotDetailViewModel mModel;

  /**
   * Protected: a subclass passes the views it found in this alphabetical parameter order, plus the
   * number of observed local fields for ViewDataBinding.
   */
  protected SpotDetailFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView buttonCloseDetail, TextView distance, ProgressBar progressBar,
      RecyclerView recyclerview, TextView spotTitle, LinearLayout titleBar, TextView toplabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonCloseDetail = buttonCloseDetail;
    this.distance = distance;
    this.progressBar = progressBar;
    this.recyclerview = recyclerview;
    this.spotTitle = spotTitle;
    this.titleBar = titleBar;
    this.toplabel = toplabel;
  }

  /**
   * Abstract, so the subclass decides whether setting the model also schedules a rebind.
   */
  public abstract void setModel(@Nullable SpotDetailViewModel model);

  @Nullable
  public SpotDetailViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static SpotDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The data-binding library both inflates and binds, returning the binding instance it maps to
    // R.layout.spot_detail_fragment. No one-argument inflate is offered.
    return ViewDataBinding.<SpotDetailFragmentBinding>inflateInternal(inflater, R.layout.spot_detail_fragment, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
