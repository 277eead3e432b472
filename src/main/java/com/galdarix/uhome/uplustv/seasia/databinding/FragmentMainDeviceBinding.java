/*
 * Wraps the main device screen layout, exposing its tab bar, room pager and room list so the
 * fragment can drive those views directly. Five views are looked up by id into slots 1 to 5, and
 * the root LinearLayout sits in slot 0. No observable is registered and executeBindings only
 * clears the dirty flags. The DeviceListBean set through setVariable or setDeviceListBean is
 * therefore stored for getDeviceListBean but never written to any view.
 */
package com.galdarix.uhome.uplustv.seasia.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.ui.fragment.MainDeviceFragment;

public class FragmentMainDeviceBinding extends android.databinding.ViewDataBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // These slot numbers must match the indices the constructor reads from the bindings array.
        sViewsWithIds.put(R.id.scroll_image, 1);
        sViewsWithIds.put(R.id.view_pager_room, 2);
        sViewsWithIds.put(R.id.rl_tab, 3);
        sViewsWithIds.put(R.id.room_tab, 4);
        sViewsWithIds.put(R.id.recycle_room, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    public final com.open.androidtvwidget.leanback.recycle.RecyclerViewTV recycleRoom;
    @NonNull
    public final android.widget.RelativeLayout rlTab;
    @NonNull
    public final com.galdarix.uhome.uplustv.seasia.widget.SimpleTabLayout roomTab;
    @NonNull
    public final android.widget.RelativeLayout scrollImage;
    @NonNull
    public final android.support.v4.view.ViewPager viewPagerRoom;
    // variables
    @Nullable
    private com.galdarix.uhome.uplustv.seasia.ui.fragment.MainDeviceFragment.DeviceListBean mDeviceListBean;
    // runtime
    private long mDirtyFlags = -1L;
    public FragmentMainDeviceBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // No observable slots are declared, so onFieldChange never has a slot to handle. The
        // bindings array has 6 entries, slots 0 to 5.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Only the root's tag is cleared; the other five views are reached through their ids.
        this.rootLayout.setTag(null);
        this.recycleRoom = (com.open.androidtvwidget.leanback.recycle.RecyclerViewTV) bindings[5];
        this.rlTab = (android.widget.RelativeLayout) bindings[3];
        this.roomTab = (com.galdarix.uhome.uplustv.seasia.widget.SimpleTabLayout) bindings[4];
        this.scrollImage = (android.widget.RelativeLayout) bindings[1];
        this.viewPagerRoom = (android.support.v4.view.ViewPager) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 is the only flag used, and it keeps hasPendingBindings true until the next
                // executeBindings clears it.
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
        // Only variable id 2 is accepted; any other id returns false.
        if (2 == variableId) {
            setDeviceListBean((MainDeviceFragment.DeviceListBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setDeviceListBean(@Nullable MainDeviceFragment.DeviceListBean DeviceListBean) {
        // Only stores the reference; no flag is set and no rebind is requested.
        this.mDeviceListBean = DeviceListBean;
    }
    @Nullable
    public MainDeviceFragment.DeviceListBean getDeviceListBean() {
        return mDeviceListBean;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    /**
     * Takes and clears the flags under the lock and applies nothing to the views, so a pending
     * rebind only resets hasPendingBindings to false.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @NonNull
    public static FragmentMainDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentMainDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (FragmentMainDeviceBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.fragment_main_device, root, attachToRoot,
                bindingComponent);
    }

    @NonNull
    public static FragmentMainDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and passes the root through bind for the tag check.
     */
    @NonNull
    public static FragmentMainDeviceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_main_device, null, false), bindingComponent);
    }

    @NonNull
    public static FragmentMainDeviceBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentMainDeviceBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Accepts only a view tagged layout/fragment_main_device_0; any other tag, including null,
        // throws a RuntimeException.
        if (!"layout/fragment_main_device_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentMainDeviceBinding(bindingComponent, view);
    }
}
