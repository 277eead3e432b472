/*
 * Maps a layout resource id to the generated binding class for that layout and binds the given
 * inflated view with the given component. The two layouts in the switch are the only ones it
 * recognises.
 */
package android.databinding;

import android.view.View;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.databinding.DevicelistItemBinding;
import com.galdarix.uhome.uplustv.seasia.databinding.FragmentMainDeviceBinding;

/**
 * The app's data-binding mapper: the binding class of each binding layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    public DataBinderMapperImpl() {
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Any other layout id yields null rather than an exception, so callers must check the
        // result.
        switch (layoutId) {
            case R.layout.devicelist_item:
                return DevicelistItemBinding.bind(view, bindingComponent);
            case R.layout.fragment_main_device:
                return FragmentMainDeviceBinding.bind(view, bindingComponent);
            default:
                return null;
        }
    }
}
