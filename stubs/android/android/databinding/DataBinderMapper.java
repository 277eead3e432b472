package android.databinding;

import android.view.View;

/**
 * STAND-IN for the data-binding runtime's DataBinderMapper: what the app's generated mapper
 * (android.databinding.DataBinderMapperImpl) implements, the binding for the root view of a binding layout.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
