/*
 * Abstract binding for the info row, whose one bindable variable is an
 * IAPAdapter.IAPAdapterHandler, plus static factories that inflate or bind the layout through
 * ViewDataBinding. The overloads without a component pass DataBindingUtil.getDefaultComponent() on
 * to the deprecated ones, which name R.layout.iap_info_list_item. The concrete subclass implements
 * setHandler and decides when the handler is used.
 */
package com.fenrovo.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrovo.android.R;
import com.fenrovo.android.iap.IAPAdapter;

/**
 * Data binding of the iap_info_list_item layout (the "how to unsubscribe" row of the donate
 * screen); IapInfoListItemBindingImpl holds the expression.
 */
public abstract class IapInfoListItemBinding extends ViewDataBinding {
  /**
   * Stays null until setHandler runs; getHandler returns whatever was last set, including null.
   */
  @Bindable
  protected IAPAdapter.IAPAdapterHandler mHandler;

  protected IapInfoListItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setHandler(@Nullable IAPAdapter.IAPAdapterHandler handler);

  @Nullable
  public IAPAdapter.IAPAdapterHandler getHandler() {
    return mHandler;
  }

  @NonNull
  public static IapInfoListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IapInfoListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the returned binding's root is not yet added to root, which then
    // only supplies layout parameters.
    return ViewDataBinding.<IapInfoListItemBinding>inflateInternal(inflater, R.layout.iap_info_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static IapInfoListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IapInfoListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<IapInfoListItemBinding>inflateInternal(inflater, R.layout.iap_info_list_item, null, false, component);
  }

  /**
   * Use bind for a view already inflated from this layout; the inflate overloads create the view
   * as well.
   */
  public static IapInfoListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IapInfoListItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (IapInfoListItemBinding)bind(component, view, R.layout.iap_info_list_item);
  }
}
