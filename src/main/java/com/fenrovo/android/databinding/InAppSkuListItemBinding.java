/*
 * Abstract binding for a one-time purchase row: it exposes the button and three text views as
 * public fields and keeps two bindable variables, the click handler and the SkuDetailsViewModel.
 * The concrete subclass passes the found views to the protected constructor and implements both
 * setters. The static inflate and bind factories route through ViewDataBinding with this layout
 * id, and the overloads without a component use DataBindingUtil.getDefaultComponent().
 */
package com.fenrovo.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrovo.android.R;
import com.fenrovo.android.iap.IAPAdapter;
import com.fenrovo.android.iap.SkuDetailsViewModel;

/**
 * Data binding of the in_app_sku_list_item layout (a one-time in-app item row);
 * InAppSkuListItemBindingImpl holds the expressions.
 */
public abstract class InAppSkuListItemBinding extends ViewDataBinding {
  /**
   * Public so callers can reach these views directly; they are filled once in the constructor and
   * never reassigned.
   */
  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView price;

  @NonNull
  public final TextView summary;

  @NonNull
  public final TextView title;

  /**
   * Both variables stay null until their setters run; the getters return the last value set, null
   * included.
   */
  @Bindable
  protected IAPAdapter.IAPAdapterHandler mHandler;

  @Bindable
  protected SkuDetailsViewModel mViewModel;

  /**
   * _localFieldCount tells the base class how many observable fields the subclass may register;
   * the views come from the subclass's mapped bindings array.
   */
  protected InAppSkuListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button actionButton, TextView price, TextView summary, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.price = price;
    this.summary = summary;
    this.title = title;
  }

  public abstract void setHandler(@Nullable IAPAdapter.IAPAdapterHandler handler);

  @Nullable
  public IAPAdapter.IAPAdapterHandler getHandler() {
    return mHandler;
  }

  public abstract void setViewModel(@Nullable SkuDetailsViewModel viewModel);

  @Nullable
  public SkuDetailsViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static InAppSkuListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InAppSkuListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<InAppSkuListItemBinding>inflateInternal(inflater, R.layout.in_app_sku_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static InAppSkuListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InAppSkuListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<InAppSkuListItemBinding>inflateInternal(inflater, R.layout.in_app_sku_list_item, null, false, component);
  }

  /**
   * Binds an already inflated view of this layout instead of inflating a new one.
   */
  public static InAppSkuListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static InAppSkuListItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (InAppSkuListItemBinding)bind(component, view, R.layout.in_app_sku_list_item);
  }
}
