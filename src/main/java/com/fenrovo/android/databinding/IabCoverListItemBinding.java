/*
 * Abstract binding for a row whose single bindable value is a drawable resource id, with static
 * factories that inflate or bind the layout through ViewDataBinding. The overloads without a
 * component pass DataBindingUtil.getDefaultComponent() to the deprecated ones, which name the
 * layout id and let the data binding runtime build the concrete subclass. setCoverResId is left to
 * that subclass, which also schedules the rebind.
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

/**
 * Data binding of the iab_cover_list_item layout (the cover image row of the donate screen);
 * IabCoverListItemBindingImpl holds the expression.
 */
public abstract class IabCoverListItemBinding extends ViewDataBinding {
  @Bindable
  protected int mCoverResId;

  protected IabCoverListItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setCoverResId(int coverResId);

  public int getCoverResId() {
    return mCoverResId;
  }

  @NonNull
  public static IabCoverListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IabCoverListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout for the given parent and returns the binding created for
    // it, adding the view to root only when attachToRoot is true.
    return ViewDataBinding.<IabCoverListItemBinding>inflateInternal(inflater, R.layout.iab_cover_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static IabCoverListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IabCoverListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<IabCoverListItemBinding>inflateInternal(inflater, R.layout.iab_cover_list_item, null, false, component);
  }

  public static IabCoverListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IabCoverListItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (IabCoverListItemBinding)bind(component, view, R.layout.iab_cover_list_item);
  }
}
