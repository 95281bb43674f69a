/*
 * Fills the item row from a SkuDetailsViewModel and forwards button clicks to the handler. Setters
 * and change callbacks only OR bits into mDirtyFlags and request a rebind. executeBindings later
 * snapshots and clears the flags under the lock and updates just the views whose bits are set. Two
 * observed sources feed the flags: the model itself as local field 1, registered in setViewModel,
 * and its loading LiveData as local field 0, registered anew each time loading is reread.
 */
package com.fenrovo.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrovo.android.BR;

/**
 * The in-app item row: title, description and price of the SkuDetails, the action button
 * (donate / donated, hidden while loading) and a progress bar shown while loading. Dirty bits:
 * 0x1 viewModel.loading, 0x2 viewModel, 0x4 handler, 0x8 full rebind.
 */
public class InAppSkuListItemBindingImpl extends InAppSkuListItemBinding implements com.fenrovo.android.generated.callback.OnClickListener.Listener {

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
    @NonNull
    private final android.widget.ProgressBar mboundView5;
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public InAppSkuListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six view slots by index: 0 root LinearLayout, 1 title, 2 summary, 3 price, 4 action
        // button, 5 progress bar; the super call hands 1 to 4 to the public fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private InAppSkuListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 observed local fields: 0 for viewModel.loading and 1 for viewModel.
        super(bindingComponent, root, 2
            , (android.widget.Button) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.actionButton.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView5 = (android.widget.ProgressBar) bindings[5];
        this.mboundView5.setTag(null);
        this.price.setTag(null);
        this.summary.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.fenrovo.android.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x8 alone covers every branch of executeBindings, including attaching the
                // click listener, which no other bit triggers.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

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

    @Override
    public void setHandler(@Nullable com.fenrovo.android.iap.IAPAdapter.IAPAdapterHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // The handler only matters when the button is clicked, so its bit 0x4 drives no branch
            // in executeBindings.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.fenrovo.android.iap.SkuDetailsViewModel ViewModel) {
        // Registers the new model as observed field 1 before storing it, which replaces the
        // listener on any previous model; a null model unregisters.
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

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
    private boolean onChangeViewModelLoading(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelLoading, int fieldId) {
        // Only a whole-object notification (BR._all) marks loading dirty; any other field id
        // returns false, and only a true result makes the base class schedule a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(com.fenrovo.android.iap.SkuDetailsViewModel ViewModel, int fieldId) {
        // Same rule for the model: a change reported for a single property id returns false here
        // and leaves the row as it is, so the model must notify BR._all for the text and button to
        // refresh.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelLoading = null;
        boolean viewModelLoadingGetValue = false;
        int viewModelLoadingViewVISIBLEViewGONE = 0;
        int viewModelLoadingViewGONEViewVISIBLE = 0;
        com.fenrovo.android.iap.SkuDetailsViewModel viewModel = mViewModel;
        int viewModelActionButtonTextResId = 0;
        com.android.billingclient.api.SkuDetails viewModelGetSkuDetails = null;
        java.lang.String viewModelGetSkuDetailsTitle = null;
        java.lang.String viewModelGetSkuDetailsPrice = null;
        java.lang.String viewModelGetSkuDetailsDescription = null;

        // 0xb is 0x8, 0x2 and 0x1: a full invalidate, a model change or a loading change.
        if ((dirtyFlags & 0xbL) != 0) {

                // read viewModel != null ? viewModel.Loading : null
                viewModelLoading = (viewModel != null) ? viewModel.getLoading() : null;
                // Runs on every pass through this block, so a replaced model's loading LiveData
                // takes over slot 0 and a null one clears it; LiveData updates arrive only while a
                // lifecycle owner is set on the binding.
                updateLiveDataRegistration(0, viewModelLoading);

                // read ViewModelLoadingValue
                viewModelLoadingGetValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelLoading != null ? viewModelLoading.getValue() : null);
                // read ViewModelLoadingValue ? View.VISIBLE : View.GONE
                viewModelLoadingViewVISIBLEViewGONE = ((viewModelLoadingGetValue) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read ViewModelLoadingValue ? View.GONE : View.VISIBLE
                viewModelLoadingViewGONEViewVISIBLE = ((viewModelLoadingGetValue) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // 0xa is 0x8 and 0x2, so a loading change alone (flags 0x1) only reaches the visibility
        // branch and skips rereading the texts.
        if ((dirtyFlags & 0xaL) != 0) {

                // read viewModel.ActionButtonTextResId
                viewModelActionButtonTextResId = (viewModel != null) ? viewModel.getActionButtonTextResId() : 0;
                // read viewModel.SkuDetails
                viewModelGetSkuDetails = (viewModel != null) ? viewModel.getSkuDetails() : null;
                // read viewModel.SkuDetails.Title, .Description and .Price
                viewModelGetSkuDetailsTitle = (viewModelGetSkuDetails) != null ? viewModelGetSkuDetails.getTitle() : null;
                viewModelGetSkuDetailsDescription = (viewModelGetSkuDetails) != null ? viewModelGetSkuDetails.getDescription() : null;
                // A null model or null SkuDetails leaves all three strings null and the button
                // text id at 0.
                viewModelGetSkuDetailsPrice = (viewModelGetSkuDetails) != null ? viewModelGetSkuDetails.getPrice() : null;
        }
        // batch finished
        if ((dirtyFlags & 0xbL) != 0) {

            // The action button and the progress bar always have opposite visibility.
            this.actionButton.setVisibility(viewModelLoadingViewGONEViewVISIBLE);
            // Worked case: a null loading LiveData, or one holding null, unboxes to false, so the
            // button is VISIBLE and the progress bar GONE; loading true gives the reverse.
            this.mboundView5.setVisibility(viewModelLoadingViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            this.actionButton.setText(viewModelActionButtonTextResId);
            // The binding adapter leaves a TextView alone when the new text equals what it already
            // shows.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.price, viewModelGetSkuDetailsPrice);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.summary, viewModelGetSkuDetailsDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewModelGetSkuDetailsTitle);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // Set on the first pass after invalidateAll; the callback reads mHandler and
            // mViewModel at click time, so later setter calls need no new listener.
            this.actionButton.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.fenrovo.android.iap.IAPAdapter.IAPAdapterHandler handler = mHandler;
        com.fenrovo.android.iap.SkuDetailsViewModel viewModel = mViewModel;
        // The current model, possibly null, is passed along with the clicked view; with no handler
        // the click is ignored.
        if ((handler) != (null)) {

            handler.onClickPurchaseButtonListener(callbackArg_0, viewModel);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
