/*
 * Shows the row's drawable in its root ImageView using a dirty-flag scheme. setCoverResId stores
 * the id, sets bit 0x1 and requests a rebind, and invalidateAll sets 0x2. executeBindings takes
 * and clears the flags under the lock before calling setImageResource. Flag access is synchronized
 * on the binding, while the view is touched only in executeBindings.
 */
package com.fenrovo.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrovo.android.BR;

/**
 * The cover row: the root ImageView shows coverResId. Dirty bits: 0x1 coverResId, 0x2 full
 * rebind.
 */
public class IabCoverListItemBindingImpl extends IabCoverListItemBinding  {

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
    private final android.widget.ImageView mboundView0;

    public IabCoverListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private IabCoverListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.mboundView0 = (android.widget.ImageView) bindings[0];
        // Clears the tag mapBindings used to find the view; setRootTag then stores this binding on
        // the root so a later bind of the same view returns it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x2 so the first executeBindings applies the
        // image.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        if (BR.coverResId == variableId) {
            // A null variable fails when unboxed to int, and a value of another type throws
            // ClassCastException; any other variableId returns false without changes.
            setCoverResId((java.lang.Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCoverResId(int CoverResId) {
        this.mCoverResId = CoverResId;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.coverResId);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0), so no change can mark
        // the binding dirty this way.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The value is read outside the lock. The mask 0x3 covers both a new id (0x1) and a full
        // rebind (0x2), so after construction, with flags 0x2, the image is set to whatever
        // mCoverResId holds.
        int coverResId = mCoverResId;
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // 0 clears the image.
            this.mboundView0.setImageResource(coverResId);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
