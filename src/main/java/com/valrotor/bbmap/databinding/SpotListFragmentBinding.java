/*
 * Declares the data-binding class for spot_list_fragment. It holds fifteen final view fields,
 * including the filter and sort buttons, the pinned spot row, the search bar and the list, plus a
 * bindable MainViewModel. A subclass must implement setModel. inflate leaves both parsing and
 * binding to ViewDataBinding.inflateInternal with the default binding component.
 */
package com.valrotor.bbmap.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.valrotor.bbmap.MainViewModel;
import com.valrotor.bbmap.R;
import com.valrotor.bbmap.ui.widget.CompatImageView;
import com.valrotor.bbmap.ui.widget.CompatTextView;
import com.zenbevio.android.common.ui.widget.EmptyView;

/**
 * Binding of spot_list_fragment with the variable "model". The view fields are in alphabetical
 * order, the order in which SpotListFragmentBindingImpl passes them to the constructor.
 */
public abstract class SpotListFragmentBinding extends ViewDataBinding {
  /**
   * The six CompatImageView fields, one per button_filter_ id, are declared together in
   * alphabetical order, as the constructor expects.
   */
  @NonNull
  public final CompatImageView buttonFilterHotel;

  @NonNull
  public final CompatImageView buttonFilterNote;

  @NonNull
  public final CompatImageView buttonFilterRestaurant;

  @NonNull
  public final CompatImageView buttonFilterSave;

  @NonNull
  public final CompatImageView buttonFilterSpot;

  @NonNull
  public final CompatImageView buttonFilterTransit;

  @NonNull
  public final CompatTextView buttonSortBy;

  @NonNull
  public final TextView downloadButton;

  /**
   * An EmptyView from the com.zenbevio common widget package, not one of the app's own widgets.
   */
  @NonNull
  public final EmptyView emptyView;

  @NonNull
  public final LinearLayout pinnedSpot;

  @NonNull
  public final TextView pinnedSpotTitle;

  @NonNull
  public final RecyclerView recyclerview;

  @NonNull
  public final TextView searchbar;

  @NonNull
  public final LinearLayout searchbarContainer;

  @NonNull
  public final ImageView unpinButton;

  /**
   * Null until a subclass stores a model; getModel returns this field as it is.
   */
  @Bindable
  protected MainViewModel mModel;

  /**
   * _localFieldCount goes to ViewDataBinding as the number of observed local fields. The views
   * follow in the same order as the fields they fill.
   */
  protected SpotListFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CompatImageView buttonFilterHotel, CompatImageView buttonFilterNote,
      CompatImageView buttonFilterRestaurant, CompatImageView buttonFilterSave,
      CompatImageView buttonFilterSpot, CompatImageView buttonFilterTransit,
      CompatTextView buttonSortBy, TextView downloadButton, EmptyView emptyView,
      LinearLayout pinnedSpot, TextView pinnedSpotTitle, RecyclerView recyclerview,
      TextView searchbar, LinearLayout searchbarContainer, ImageView unpinButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonFilterHotel = buttonFilterHotel;
    this.buttonFilterNote = buttonFilterNote;
    this.buttonFilterRestaurant = buttonFilterRestaurant;
    this.buttonFilterSave = buttonFilterSave;
    this.buttonFilterSpot = buttonFilterSpot;
    this.buttonFilterTransit = buttonFilterTransit;
    this.buttonSortBy = buttonSortBy;
    this.downloadButton = downloadButton;
    this.emptyView = emptyView;
    this.pinnedSpot = pinnedSpot;
    this.pinnedSpotTitle = pinnedSpotTitle;
    this.recyclerview = recyclerview;
    this.searchbar = searchbar;
    this.searchbarContainer = searchbarContainer;
    this.unpinButton = unpinButton;
  }

  /**
   * Abstract: the subclass decides whether setting the model schedules a rebind.
   */
  public abstract void setModel(@Nullable MainViewModel model);

  @Nullable
  public MainViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static SpotListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The library maps R.layout.spot_list_fragment to its binding class and returns that instance
    // as this type. No one-argument inflate exists, so callers pass a parent, possibly null, and
    // attachToRoot.
    return ViewDataBinding.<SpotListFragmentBinding>inflateInternal(inflater, R.layout.spot_list_fragment, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
