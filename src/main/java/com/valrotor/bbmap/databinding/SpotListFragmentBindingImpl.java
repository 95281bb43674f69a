/*
 * Keeps the spot list screen's views in step with a MainViewModel. The constructor maps the
 * inflated layout into view slots, setModel and four observed LiveData values set bits in
 * mDirtyFlags, and executeBindings later reads those bits to decide which views to refresh.
 * LiveData slots 0 to 3 are sortBy, pinnedSpot, offlineMap and hasSpots; bit 0x10 stands for a new
 * model and 0x20 for a full rebind. The sort label, the pinned spot row, the download button
 * against the progress bar, and the empty view are each driven by one of those values. A click on
 * the unpin button goes through _internalCallbackOnClick to the model's clearSearch.
 */
package com.valrotor.bbmap.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valrotor.bbmap.R;

public class SpotListFragmentBindingImpl extends SpotListFragmentBinding implements com.valrotor.bbmap.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views looked up by resource id, each given a fixed slot from 8 to 16 in the bindings array;
     * executeBindings never writes to any of these slots.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.searchbar_container, 8);
        sViewsWithIds.put(R.id.searchbar, 9);
        sViewsWithIds.put(R.id.button_filter_spot, 10);
        sViewsWithIds.put(R.id.button_filter_restaurant, 11);
        sViewsWithIds.put(R.id.button_filter_hotel, 12);
        sViewsWithIds.put(R.id.button_filter_transit, 13);
        sViewsWithIds.put(R.id.button_filter_save, 14);
        sViewsWithIds.put(R.id.button_filter_note, 15);
        sViewsWithIds.put(R.id.recyclerview, 16);
    }
    /**
     * Root view from slot 0, held here because the superclass call does not take it.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Progress bar from slot 2, shown only while the offline map value is null.
     */
    @NonNull
    private final android.widget.ProgressBar mboundView2;
    /**
     * The unpin button's single click listener; its id 1 reaches _internalCallbackOnClick as
     * sourceId.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    /**
     * Maps the root into 17 slots, 0 to 16; slots 8 to 16 come from sViewsWithIds, and the lower
     * slots hold the views this class binds.
     */
    public SpotListFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private SpotListFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observed LiveData slots, matching the registration ids 0 to 3
        // used in executeBindings and dispatched in onFieldChange; each cast must agree with the
        // slot its view was mapped to.
        super(bindingComponent, root, 4
            , (com.valrotor.bbmap.ui.widget.CompatImageView) bindings[12]
            , (com.valrotor.bbmap.ui.widget.CompatImageView) bindings[15]
            , (com.valrotor.bbmap.ui.widget.CompatImageView) bindings[11]
            , (com.valrotor.bbmap.ui.widget.CompatImageView) bindings[14]
            , (com.valrotor.bbmap.ui.widget.CompatImageView) bindings[10]
            , (com.valrotor.bbmap.ui.widget.CompatImageView) bindings[13]
            , (com.valrotor.bbmap.ui.widget.CompatTextView) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (com.zenbevio.android.common.ui.widget.EmptyView) bindings[7]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[16]
            , (android.widget.TextView) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.ImageView) bindings[5]
            );
        this.buttonSortBy.setTag(null);
        this.downloadButton.setTag(null);
        this.emptyView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.ProgressBar) bindings[2];
        this.mboundView2.setTag(null);
        this.pinnedSpot.setTag(null);
        this.pinnedSpotTitle.setTag(null);
        this.unpinButton.setTag(null);
        // Stores this binding on the root view so it can later be found from that view.
        setRootTag(root);
        // Created once and reused; executeBindings attaches it only on a full rebind (bit 0x20),
        // so it must exist before invalidateAll below schedules that pass.
        mCallback1 = new com.valrotor.bbmap.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigning 0x20 instead of OR-ing drops any other pending bits, but 0x20 alone passes
        // every section mask in executeBindings (0x31, 0x32, 0x34, 0x38), so every view is still
        // refreshed.
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still owed, including one set by a change that came
            // after the last executeBindings cleared the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only id 3, the model, is accepted; any other id leaves state untouched and returns
        // false, so the caller can tell the variable is not part of this layout.
        boolean variableSet = true;
        // variable id 3 is "model"
        if (3 == variableId) {
            setModel((com.valrotor.bbmap.MainViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable com.valrotor.bbmap.MainViewModel Model) {
        // Bit 0x10 is part of every section mask, so the next executeBindings re-reads and
        // re-registers all four LiveData slots against the new model, or clears them when it is
        // null.
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        // Property id 3 matches the id setVariable accepts for the model, so observers of this
        // binding hear of the change.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to updateLiveDataRegistration in executeBindings,
        // so each case must stay paired with its registration: 0 sortBy, 1 pinnedSpot, 2
        // offlineMap, 3 hasSpots. Unknown slots report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeModelSortBy((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeModelPinnedSpot((androidx.lifecycle.MutableLiveData<com.valrotor.bbmap.db.view.SpotWithMeta>) object, fieldId);
            case 2 :
                return onChangeModelOfflineMap((androidx.lifecycle.LiveData<com.valrotor.bbmap.db.entity.OfflineMapEntity>) object, fieldId);
            case 3 :
                return onChangeModelHasSpots((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModelSortBy(androidx.lifecycle.MutableLiveData<java.lang.String> ModelSortBy, int fieldId) {
        // Only fieldId 0, a change to the whole value, marks the slot dirty; returning true makes
        // the caller schedule a rebind, while any other field id returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelPinnedSpot(androidx.lifecycle.MutableLiveData<com.valrotor.bbmap.db.view.SpotWithMeta> ModelPinnedSpot, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelOfflineMap(androidx.lifecycle.LiveData<com.valrotor.bbmap.db.entity.OfflineMapEntity> ModelOfflineMap, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeModelHasSpots(androidx.lifecycle.LiveData<java.lang.Boolean> ModelHasSpots, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and zeroed under the lock, so a change that comes while the views
        // are being updated sets a fresh bit and is handled in the next pass rather than lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.String> modelSortBy = null;
        java.lang.String modelPinnedSpotTitle = null;
        com.valrotor.bbmap.db.view.SpotWithMeta modelPinnedSpotValue = null;
        com.valrotor.bbmap.MainViewModel model = mModel;
        java.lang.String modelSortByGetValue = null;
        int modelPinnedSpotGetValueNullViewGoneViewVisible = 0;
        androidx.lifecycle.MutableLiveData<com.valrotor.bbmap.db.view.SpotWithMeta> modelPinnedSpot = null;
        java.lang.String buttonSortByAndroidStringDistanceSortButtonSortByAndroidStringHotSort = null;
        java.lang.Boolean modelHasSpotsGetValue = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> modelHasSpots = null;
        androidx.lifecycle.LiveData<com.valrotor.bbmap.db.entity.OfflineMapEntity> modelOfflineMap = null;
        com.valrotor.bbmap.db.entity.OfflineMapEntity modelOfflineMapGetValue = null;
        int modelOfflineMapGetValueNullViewGoneViewVisible = 0;
        int modelOfflineMapGetValueNullViewVisibleViewGone = 0;
        int androidxDatabindingViewDataBindingSafeUnboxModelHasSpotsGetValueViewGoneViewVisible = 0;

        // Bits 0x1 to 0x20 are the inputs; each section below runs when its own LiveData bit, 0x10
        // or 0x20 is set. Bits from 0x40 up are set only on this local copy.
        if ((dirtyFlags & 0x3fL) != 0) {


            if ((dirtyFlags & 0x31L) != 0) {

                    if (model != null) {
                        // read model.sortBy
                        modelSortBy = model.getSortBy();
                    }
                    // Registering even a null LiveData drops the observer a previous model left on
                    // slot 0, so its old values stop triggering rebinds.
                    updateLiveDataRegistration(0, modelSortBy);


                    if (modelSortBy != null) {
                        // read model.sortBy.getValue()
                        modelSortByGetValue = modelSortBy.getValue();
                    }


                    // read ("1").equals(model.sortBy.getValue())
                    boolean modelSortByGetValueEquals1 = false;

                    // Only the exact string "1" selects distance sorting; null, "0" or any other
                    // value falls through to hot sort.
                    modelSortByGetValueEquals1 = ("1").equals(modelSortByGetValue);
                if((dirtyFlags & 0x31L) != 0) {
                    if(modelSortByGetValueEquals1) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                    // Example: sortBy holding "1" gives the distance_sort string; with no model
                    // both modelSortBy and its value stay null, so the label reads hot_sort.
                    buttonSortByAndroidStringDistanceSortButtonSortByAndroidStringHotSort = ((modelSortByGetValueEquals1) ? (buttonSortBy.getResources().getString(R.string.distance_sort)) : (buttonSortBy.getResources().getString(R.string.hot_sort)));
            }
            if ((dirtyFlags & 0x32L) != 0) {

                    if (model != null) {
                        // read model.pinnedSpot
                        modelPinnedSpot = model.getPinnedSpot();
                    }
                    updateLiveDataRegistration(1, modelPinnedSpot);


                    if (modelPinnedSpot != null) {
                        // read model.pinnedSpot.getValue()
                        modelPinnedSpotValue = modelPinnedSpot.getValue();
                    }


                    // With no pinned spot the title stays null, and setText below writes that null
                    // into pinnedSpotTitle while the row itself is hidden.
                    if (modelPinnedSpotValue != null) {
                        // read model.pinnedSpot.getValue().getTitle()
                        modelPinnedSpotTitle = modelPinnedSpotValue.getTitle();
                    }


                    // read model.pinnedSpot.getValue() == null
                    boolean modelPinnedSpotGetValueNull = false;

                    modelPinnedSpotGetValueNull = (modelPinnedSpotValue) == (null);
                if((dirtyFlags & 0x32L) != 0) {
                    if(modelPinnedSpotGetValueNull) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }


                    // Example: a pinned spot gives VISIBLE; a null value, a null LiveData or a
                    // null model all give GONE.
                    modelPinnedSpotGetValueNullViewGoneViewVisible = ((modelPinnedSpotGetValueNull) ? (View.GONE) : (View.VISIBLE));
            }
            if ((dirtyFlags & 0x34L) != 0) {

                    if (model != null) {
                        // read model.offlineMap
                        modelOfflineMap = model.getOfflineMap();
                    }
                    updateLiveDataRegistration(2, modelOfflineMap);


                    if (modelOfflineMap != null) {
                        // read model.offlineMap.getValue()
                        modelOfflineMapGetValue = modelOfflineMap.getValue();
                    }


                    // read model.offlineMap.getValue() == null
                    boolean modelOfflineMapGetValueNull = false;

                    modelOfflineMapGetValueNull = (modelOfflineMapGetValue) == (null);
                if((dirtyFlags & 0x34L) != 0) {
                    if(modelOfflineMapGetValueNull) {
                            dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                    }
                }


                    // without an offline map the download button is hidden and the progress bar shown
                    modelOfflineMapGetValueNullViewGoneViewVisible = ((modelOfflineMapGetValueNull) ? (View.GONE) : (View.VISIBLE));
                    // The two visibilities are always opposite, so exactly one of downloadButton
                    // and the progress bar is shown.
                    modelOfflineMapGetValueNullViewVisibleViewGone = ((modelOfflineMapGetValueNull) ? (View.VISIBLE) : (View.GONE));
            }
            if ((dirtyFlags & 0x38L) != 0) {

                    if (model != null) {
                        // read model.hasSpots
                        modelHasSpots = model.getHasSpots();
                    }
                    updateLiveDataRegistration(3, modelHasSpots);


                    if (modelHasSpots != null) {
                        // read model.hasSpots.getValue()
                        modelHasSpotsGetValue = modelHasSpots.getValue();
                    }

                    // read androidx.databinding.ViewDataBinding.safeUnbox(model.hasSpots.getValue())
                    boolean androidxDatabindingViewDataBindingSafeUnboxModelHasSpotsGetValue = false;

                    // safeUnbox turns a null Boolean into false, so until hasSpots holds a value
                    // the empty view is shown.
                    androidxDatabindingViewDataBindingSafeUnboxModelHasSpotsGetValue = androidx.databinding.ViewDataBinding.safeUnbox(modelHasSpotsGetValue);
                if((dirtyFlags & 0x38L) != 0) {
                    if(androidxDatabindingViewDataBindingSafeUnboxModelHasSpotsGetValue) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // Example: hasSpots true hides the empty view with GONE; false or null shows
                    // it.
                    androidxDatabindingViewDataBindingSafeUnboxModelHasSpotsGetValueViewGoneViewVisible = ((androidxDatabindingViewDataBindingSafeUnboxModelHasSpotsGetValue) ? (View.GONE) : (View.VISIBLE));
            }
        }
        // Views are written only for the sections whose bits were set; a section whose mask did
        // not match leaves its locals at their defaults, and its views are skipped here too.
        if ((dirtyFlags & 0x31L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonSortBy, buttonSortByAndroidStringDistanceSortButtonSortByAndroidStringHotSort);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            this.downloadButton.setVisibility(modelOfflineMapGetValueNullViewGoneViewVisible);
            this.mboundView2.setVisibility(modelOfflineMapGetValueNullViewVisibleViewGone);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            this.emptyView.setVisibility(androidxDatabindingViewDataBindingSafeUnboxModelHasSpotsGetValueViewGoneViewVisible);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            this.pinnedSpot.setVisibility(modelPinnedSpotGetValueNullViewGoneViewVisible);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pinnedSpotTitle, modelPinnedSpotTitle);
        }
        // mCallback1 never changes, so the listener needs setting only on a full rebind.
        if ((dirtyFlags & 0x20L) != 0) {

            this.unpinButton.setOnClickListener(mCallback1);
        }
    }
    /**
     * sourceId is not checked because mCallback1 with id 1 is the only callback; a click before
     * any model is set does nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // model
        com.valrotor.bbmap.MainViewModel model = mModel;
        // model != null
        boolean modelJavaLangObjectNull = false;



        modelJavaLangObjectNull = (model) != (null);
        if (modelJavaLangObjectNull) {


            model.clearSearch();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
