/*
 * Binds one subscription product row. It copies title, description, price, loading state and
 * expiration text from a SkuDetailsViewModel into the row's views, and sends two button clicks to
 * an IAPAdapterHandler. Setters and observer callbacks only set bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits under the object lock, computes values
 * only for the groups whose bits are set, then writes the views. The loading LiveData and the view
 * model are observed as local fields 0 and 1, so their changes come back through onFieldChange.
 */
package com.fenrovo.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrovo.android.BR;

public class SubSkuListItemBindingImpl extends SubSkuListItemBinding implements com.fenrovo.android.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Slot 5 of the mapped views; this progress bar is visible only while loading is true.
     */
    @NonNull
    private final android.widget.ProgressBar mboundView5;
    /**
     * Slot 6; holds the formatted expiration text and is shown only when descResId is positive.
     */
    @NonNull
    private final android.widget.TextView mboundView6;
    /**
     * Slot 7; its clicks go to onClickCancelSubscription, and it takes the same visibility as slot
     * 6.
     */
    @NonNull
    private final android.widget.Button mboundView7;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    /**
     * The callbacks carry source ids 1 and 2, which _internalCallbackOnClick uses to tell the
     * purchase button from the cancel button.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public SubSkuListItemBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight views are found, indexed 0 to 7; the private constructor casts each slot to its
        // widget type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private SubSkuListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observable local fields (loading LiveData as id 0, view model as id
        // 1). Slots 4, 3, 2 and 1 become actionButton, price, summary and title in the base class.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Each captured view's tag is reset to null, and setRootTag then ties this binding to the
        // root view.
        this.actionButton.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView5 = (android.widget.ProgressBar) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.Button) bindings[7];
        this.mboundView7.setTag(null);
        this.price.setTag(null);
        this.summary.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.fenrovo.android.generated.callback.OnClickListener(this, 2);
        mCallback1 = new com.fenrovo.android.generated.callback.OnClickListener(this, 1);
        // Invalidating here makes the first executeBindings run every group, which includes
        // attaching the two click listeners.
        invalidateAll();
    }

    /**
     * Replaces the flags rather than OR-ing into them. 0x10 is contained in every group mask
     * tested in executeBindings, so the next pass recomputes and writes everything.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * Any set bit counts as pending, including the all-ones initial field value.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches by BR id. Unknown ids return false and change nothing; a non-null value of the
     * wrong type fails the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.handler == variableId) {
            setHandler((com.fenrovo.android.iap.IAPAdapter.IAPAdapterHandler) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.fenrovo.android.iap.SkuDetailsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x4 is tested by no view-writing group, because the handler is read only when a button
     * is clicked, so a new handler takes effect without rewriting views.
     */
    @Override
    public void setHandler(@Nullable com.fenrovo.android.iap.IAPAdapter.IAPAdapterHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }
    /**
     * updateRegistration runs first so local field 1 observes the new view model. Bit 0x2 then
     * marks every group that depends on the view model as dirty.
     */
    @Override
    public void setViewModel(@Nullable com.fenrovo.android.iap.SkuDetailsViewModel ViewModel) {
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Returning true reports that a dirty bit was set so the base binding schedules a rebind;
     * unknown local field ids return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLoading((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeViewModel((com.fenrovo.android.iap.SkuDetailsViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Any change to the loading LiveData sets 0x1, which only the loading group (mask 0x13) tests.
     */
    private boolean onChangeViewModelLoading(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelLoading, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * A full change (BR._all) dirties all view-model groups through 0x2. A periodResId change sets
     * only 0x8, so just the price group (mask 0x1a) recomputes. Other property ids are ignored.
     */
    private boolean onChangeViewModel(com.fenrovo.android.iap.SkuDetailsViewModel ViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == BR.periodResId) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Works in three stages. It first computes values for dirty groups, then computes values gated
     * by the branch bits those steps add (0x4000 for expiration text, 0x800/0x1000 for price),
     * then writes views per dirty group.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so changes that arrive during this pass set
        // fresh bits for a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelLoading = null;
        boolean viewModelLoadingGetValue = false;
        int viewModelLoadingViewVISIBLEViewGONE = 0;
        int viewModelLoadingViewGONEViewVISIBLE = 0;
        int viewModelPeriodResId = 0;
        int viewModelDescResId = 0;
        com.fenrovo.android.iap.IAPAdapter.IAPAdapterHandler handler = mHandler;
        com.fenrovo.android.iap.SkuDetailsViewModel viewModel = mViewModel;
        java.lang.String viewModelGetExpirationDateMViewModel1StringFormat = null;
        int viewModelActionButtonTextResId = 0;
        boolean viewModelDescResIdViewModelDescResIdInt0 = false;
        int viewModelDescResIdViewModelDescResIdInt0ViewVISIBLEViewGONE = 0;
        com.android.billingclient.api.SkuDetails viewModelGetSkuDetails = null;
        java.lang.String activityContextGetStringViewModelPeriodResIdSkuDetailsGetPrice = null;
        boolean viewModelPeriodResIdInt0 = false;
        java.lang.String viewModelGetExpirationDate = null;
        java.lang.String viewModelGetSkuDetailsTitle = null;
        java.lang.String viewModelGetSkuDetailsPrice = null;
        java.lang.String viewModelGetSkuDetailsDescription = null;
        java.lang.String neweditValue = null;

        // 0x1b is the union of 0x1 (loading), 0x2 (view model), 0x8 (period) and 0x10 (full
        // invalidation).
        if ((dirtyFlags & 0x1bL) != 0) {



                if ((dirtyFlags & 0x13L) != 0) {

                        // read viewModel != null ? viewModel.Loading : null
                        viewModelLoading = (viewModel != null) ? viewModel.getLoading() : null;

                        // Registers the current LiveData as local field 0 so its updates reach
                        // onChangeViewModelLoading; a null view model registers null.
                        updateLiveDataRegistration(0, viewModelLoading);


                        // read ViewModelLoadingValue
                        viewModelLoadingGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelLoading != null ? viewModelLoading.getValue() : null);
                    // safeUnbox turns a null LiveData or null value into false, so with no view
                    // model the action button shows and the progress bar hides.
                    if((dirtyFlags & 0x13L) != 0) {
                        if(viewModelLoadingGetValue) {
                                dirtyFlags |= 0x40L;
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                                dirtyFlags |= 0x200L;
                        }
                    }
                    // read ViewModelLoadingValue ? View.VISIBLE : View.GONE
                    viewModelLoadingViewVISIBLEViewGONE = ((viewModelLoadingGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read ViewModelLoadingValue ? View.GONE : View.VISIBLE
                    viewModelLoadingViewGONEViewVISIBLE = ((viewModelLoadingGetValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                }



                // Description group, run on view-model or full changes. A null view model yields 0
                // resource ids and null SKU texts.
                if ((dirtyFlags & 0x12L) != 0) {

                        // read viewModel.DescResId
                        viewModelDescResId = (viewModel != null) ? viewModel.getDescResId() : 0;
                        // read viewModel.ActionButtonTextResId
                        viewModelActionButtonTextResId = (viewModel != null) ? viewModel.getActionButtonTextResId() : 0;
                        // read viewModel.SkuDetails
                        viewModelGetSkuDetails = (viewModel != null) ? viewModel.getSkuDetails() : null;

                        // read viewModel.DescResId > 0
                        viewModelDescResIdViewModelDescResIdInt0 = (viewModelDescResId) > (0);

                        // read viewModel.SkuDetails.Title
                        viewModelGetSkuDetailsTitle = (viewModelGetSkuDetails) != null ? viewModelGetSkuDetails.getTitle() : null;
                        // read viewModel.SkuDetails.Description
                        viewModelGetSkuDetailsDescription = (viewModelGetSkuDetails) != null ? viewModelGetSkuDetails.getDescription() : null;
                    if((dirtyFlags & 0x12L) != 0) {
                        // A positive descResId sets 0x4000, which gates the expiration formatting
                        // below, so getString is never called with id 0 there.
                        if(viewModelDescResIdViewModelDescResIdInt0) {
                                dirtyFlags |= 0x100L;
                                dirtyFlags |= 0x4000L;
                        }
                        else {
                                dirtyFlags |= 0x80L;
                                dirtyFlags |= 0x2000L;
                        }
                    }
                    // read viewModel.DescResId > 0 ? View.VISIBLE : View.GONE
                    viewModelDescResIdViewModelDescResIdInt0ViewVISIBLEViewGONE = ((viewModelDescResIdViewModelDescResIdInt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }



                // Price group; unlike the description group, it also runs on a bare periodResId
                // change (0x8).
                if ((dirtyFlags & 0x1aL) != 0) {

                        // read viewModel.PeriodResId
                        viewModelPeriodResId = (viewModel != null) ? viewModel.getPeriodResId() : 0;
                        // read viewModel.PeriodResId > 0
                        viewModelPeriodResIdInt0 = (viewModelPeriodResId) > (0);
                    if((dirtyFlags & 0x1aL) != 0) {
                        // Exactly one of 0x1000 (positive period id) or 0x800 is set each time
                        // this group runs, so the 0x1800 stage always follows it.
                        if(viewModelPeriodResIdInt0) {
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x800L;
                        }
                    }
                }
        }
        // batch finished

        if ((dirtyFlags & 0x4000L) != 0) {

                // descResId acts as a format template. For example, a template "Expires on %s"
                // with expiration string X gives "Expires on X".
                if (viewModel != null) {
                        // read viewModel.ExpirationDate
                        viewModelGetExpirationDate = viewModel.getExpirationDate();
                }


                // read String.format(activity.getString(viewModel.DescResId), viewModel.ExpirationDate)
                viewModelGetExpirationDateMViewModel1StringFormat = java.lang.String.format(getRoot().getContext().getString(viewModelDescResId), viewModelGetExpirationDate);
        }
        // batch finished

        if ((dirtyFlags & 0x1800L) != 0) {

                        // The SKU is read again because this stage can run on a bare periodResId
                        // change, when the description group did not load it.
                        if (viewModel != null) {
                                // read viewModel.SkuDetails
                                viewModelGetSkuDetails = viewModel.getSkuDetails();
                        }


                        // read viewModel.SkuDetails != null ? viewModel.SkuDetails.Price : null
                        viewModelGetSkuDetailsPrice = ((viewModelGetSkuDetails) != null) ? viewModelGetSkuDetails.getPrice() : null;


                // The period resource is formatted with the price as its argument. For example,
                // "%1$s / month" with price "$4.99" gives "$4.99 / month".
                if ((dirtyFlags & 0x1000L) != 0) {

                        // read String.format(activity.getString(viewModel.PeriodResId, viewModel.SkuDetails != null ? viewModel.SkuDetails.Price : null))
                        activityContextGetStringViewModelPeriodResIdSkuDetailsGetPrice = java.lang.String.format(getRoot().getContext().getString(viewModelPeriodResId, viewModelGetSkuDetailsPrice));
                }
                if ((dirtyFlags & 0x1aL) != 0) {

                        // A positive period id shows the formatted text; otherwise the bare price,
                        // which is null when there is no SKU.
                        if (viewModelPeriodResIdInt0) {
                            neweditValue = activityContextGetStringViewModelPeriodResIdSkuDetailsGetPrice;
                        }
                        else {
                            neweditValue = viewModelGetSkuDetailsPrice;
                        }
                }
        }
        // batch finished
        if ((dirtyFlags & 0x13L) != 0) {

            // While loading, the action button is GONE and the progress bar VISIBLE; when not
            // loading, the reverse.
            this.actionButton.setVisibility(viewModelLoadingViewGONEViewVISIBLE);
            this.mboundView5.setVisibility(viewModelLoadingViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.price, neweditValue);
        }
        if ((dirtyFlags & 0x12L) != 0) {

            this.actionButton.setText(viewModelActionButtonTextResId);
            // Expiration text is set to null when descResId is not positive, and slots 6 and 7
            // share one visibility value.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, viewModelDescResIdViewModelDescResIdInt0 ? viewModelGetExpirationDateMViewModel1StringFormat : null);
            this.mboundView6.setVisibility(viewModelDescResIdViewModelDescResIdInt0ViewVISIBLEViewGONE);
            this.mboundView7.setVisibility(viewModelDescResIdViewModelDescResIdInt0ViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.summary, viewModelGetSkuDetailsDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewModelGetSkuDetailsTitle);
        }
        // Listeners are attached only on full invalidation. The callback objects never change, and
        // they look up the handler and view model when clicked.
        if ((dirtyFlags & 0x10L) != 0) {

            this.actionButton.setOnClickListener(mCallback1);
            this.mboundView7.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // Source 1 is the purchase button and source 2 the cancel button. Fields are copied to
        // locals before the null check. A null handler drops the click, while the view model is
        // passed even if null.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                // handler
                com.fenrovo.android.iap.IAPAdapter.IAPAdapterHandler handler = mHandler;
                // viewModel
                com.fenrovo.android.iap.SkuDetailsViewModel viewModel = mViewModel;



                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {

                    handler.onClickPurchaseButtonListener(callbackArg_0, viewModel);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // handler != null
                boolean handlerJavaLangObjectNull = false;
                // handler
                com.fenrovo.android.iap.IAPAdapter.IAPAdapterHandler handler = mHandler;
                // viewModel
                com.fenrovo.android.iap.SkuDetailsViewModel viewModel = mViewModel;



                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {

                    handler.onClickCancelSubscription(callbackArg_0, viewModel);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
