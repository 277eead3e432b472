/*
 * Binds one device card view to a RecyclerViewTVAdapter.DevListViewBean. The constructor looks up
 * the card's views, setBean stores the bean, and executeBindings copies the bean's observable
 * fields into those views. Each of the bean's eleven observable fields is registered under a local
 * slot from 0 to 10. A change to one sets its bit in mDirtyFlags and requests a rebind, so
 * executeBindings later refreshes only the views tied to dirty bits. Bit 11 (bean replaced) and
 * bit 12 (invalidateAll) are in every group's mask, so either one refreshes every view. Empty
 * parameter values and a null status text are shown as the data_null_short string.
 */
package com.galdarix.uhome.uplustv.seasia.databinding;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.adapter.RecyclerViewTVAdapter;

public class DevicelistItemBinding extends android.databinding.ViewDataBinding {
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Index 12 of the bindings array is the card content layout. It is found by this id rather
        // than by a binding tag, which is why the constructor never clears its tag.
        sViewsWithIds.put(R.id.layout_card_content, 12);
    }
    // views
    @NonNull
    public final android.widget.ImageView imgDeviceImage;
    @NonNull
    public final android.widget.RelativeLayout layoutCardContent;
    @NonNull
    public final android.widget.RelativeLayout layoutParam1;
    @NonNull
    public final android.widget.RelativeLayout layoutParam2;
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    @NonNull
    private final android.widget.RelativeLayout layoutBottom;
    @NonNull
    public final android.widget.TextView txtDeviceName;
    @NonNull
    public final android.widget.TextView txtDeviceStatus;
    @NonNull
    public final android.widget.TextView txtDeviceStatusHint;
    @NonNull
    public final android.widget.TextView txtParamName1;
    @NonNull
    public final android.widget.TextView txtParamName2;
    @NonNull
    public final android.widget.TextView txtParamValue1;
    @NonNull
    public final android.widget.TextView txtParamValue2;
    // variables
    @Nullable
    private com.galdarix.uhome.uplustv.seasia.adapter.RecyclerViewTVAdapter.DevListViewBean mBean;
    // runtime
    private long mDirtyFlags = -1L;
    /**
     * The 11 passed to the base class is the number of observable slots this binding can listen
     * to, matching local ids 0 to 10 in onFieldChange. mapBindings fills a 13-entry array whose
     * indices are fixed by the layout.
     */
    public DevicelistItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 11);
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.imgDeviceImage = (android.widget.ImageView) bindings[2];
        // Clearing the tag removes the binding marker the layout placed on the view, so the view's
        // tag no longer holds it after lookup.
        this.imgDeviceImage.setTag(null);
        this.layoutCardContent = (android.widget.RelativeLayout) bindings[12];
        this.layoutParam1 = (android.widget.RelativeLayout) bindings[3];
        this.layoutParam1.setTag(null);
        this.layoutParam2 = (android.widget.RelativeLayout) bindings[6];
        this.layoutParam2.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.layoutBottom = (android.widget.RelativeLayout) bindings[9];
        this.layoutBottom.setTag(null);
        this.txtDeviceName = (android.widget.TextView) bindings[1];
        this.txtDeviceName.setTag(null);
        this.txtDeviceStatus = (android.widget.TextView) bindings[10];
        this.txtDeviceStatus.setTag(null);
        this.txtDeviceStatusHint = (android.widget.TextView) bindings[11];
        this.txtDeviceStatusHint.setTag(null);
        this.txtParamName1 = (android.widget.TextView) bindings[5];
        this.txtParamName1.setTag(null);
        this.txtParamName2 = (android.widget.TextView) bindings[8];
        this.txtParamName2.setTag(null);
        this.txtParamValue1 = (android.widget.TextView) bindings[4];
        this.txtParamValue1.setTag(null);
        this.txtParamValue2 = (android.widget.TextView) bindings[7];
        this.txtParamValue2.setTag(null);
        setRootTag(root);
        // Starts with a full refresh, so the first executeBindings fills every view even before
        // any bean is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This replaces the flags rather than ORing into them. Bit 12 alone is enough
                // because it appears in every mask tested in executeBindings; for example, 0x1000
                // & 0x1801 is nonzero, so every view is refreshed.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including one set by a field change that has not been
            // bound yet.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is accepted; any other id returns false, telling the caller the
        // variable does not belong to this layout.
        if (1 == variableId) {
            setBean((com.galdarix.uhome.uplustv.seasia.adapter.RecyclerViewTVAdapter.DevListViewBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBean(@Nullable com.galdarix.uhome.uplustv.seasia.adapter.RecyclerViewTVAdapter.DevListViewBean Bean) {
        // The reference is stored before the flag is set, so a rebind triggered by the flag sees
        // the new bean.
        this.mBean = Bean;
        synchronized(this) {
            // Bit 11 is in every mask in executeBindings. A new bean, or null, therefore re-reads
            // all eleven fields and moves every listener registration onto the new bean's
            // observables.
            mDirtyFlags |= 0x800L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Nullable
    public com.galdarix.uhome.uplustv.seasia.adapter.RecyclerViewTVAdapter.DevListViewBean getBean() {
        return mBean;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Called by the base class when a registered observable changes. localFieldId is the slot
        // passed to updateRegistration in executeBindings, and the return value tells the base
        // class whether a rebind is needed; unknown slots return false.
        switch (localFieldId) {
            case 0 :
                return onChangeBeanDevIcon((android.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeBeanArgValue1((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeBeanIsOnline((android.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeBeanArgName1((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeBeanIsAlarm((android.databinding.ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeBeanArgValue2((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeBeanOnlineValue((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeBeanIs2Param((android.databinding.ObservableBoolean) object, fieldId);
            case 8 :
                return onChangeBeanDevName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeBeanIsShowStatusHint((android.databinding.ObservableBoolean) object, fieldId);
            case 10 :
                return onChangeBeanArgName2((android.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0, which these observables report when their whole value changes, marks bit 0.
     * Every handler below follows the same pattern with its own bit, 0x2 through 0x400, for slots
     * 1 to 10.
     */
    private boolean onChangeBeanDevIcon(android.databinding.ObservableInt BeanDevIcon, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBeanArgValue1(android.databinding.ObservableField<java.lang.String> BeanArgValue1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBeanIsOnline(android.databinding.ObservableBoolean BeanIsOnline, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBeanArgName1(android.databinding.ObservableField<java.lang.String> BeanArgName1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBeanIsAlarm(android.databinding.ObservableBoolean BeanIsAlarm, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBeanArgValue2(android.databinding.ObservableField<java.lang.String> BeanArgValue2, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBeanOnlineValue(android.databinding.ObservableField<java.lang.String> BeanOnlineValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBeanIs2Param(android.databinding.ObservableBoolean BeanIs2Param, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBeanDevName(android.databinding.ObservableField<java.lang.String> BeanDevName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBeanIsShowStatusHint(android.databinding.ObservableBoolean BeanIsShowStatusHint, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBeanArgName2(android.databinding.ObservableField<java.lang.String> BeanArgName2, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Applies the bean to the views for whatever bits are dirty. Each block re-reads one
     * observable only when its own bit or bit 11 or 12 is set, re-registers its listener, and
     * computes the view value; the setters at the end use the same masks. For example, a change to
     * argValue1 gives dirty = 0x2, and 0x2 & 0x1802 is nonzero, so only txtParamValue1 is updated.
     * A dirty value of 0x1000 updates all views.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and cleared under the lock, so a field change arriving while views are
        // being set marks a fresh bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so every block uses the same bean. When it is null, every value
        // keeps the default declared below: 0, null or false.
        RecyclerViewTVAdapter.DevListViewBean bean = mBean;
        int beanIsShowStatusHintVisibleGone = 0;
        int txtDeviceStatusColor = 0;
        java.lang.String beanArgGet1 = null;
        java.lang.String beanDevNameGet = null;
        java.lang.String beanArgGet2 = null;
        int beanDevIconGet = 0;
        int beanIsOnlineVisibleGone = 0;
        java.lang.String beanArgValue1Get = null;
        java.lang.String beanOnlineValueGet = null;
        int beanIs2ParamVisibleGone = 0;
        java.lang.String beanArgValue2Get = null;
        boolean beanArgValue2Null = false;
        int layoutBottomVisibleGone = 0;
        boolean beanArgValue1Null = false;
        boolean beanOnlineValueNull1 = false;

        // 0x1fff covers bits 0 to 12, every bit mDirtyFlags can hold once the constructor has run.
        if ((dirtyFlags & 0x1fffL) != 0) {
            if ((dirtyFlags & 0x1801L) != 0) {
                ObservableInt beanDevIcon = null;
                if (bean != null) {
                    beanDevIcon = bean.devIcon;
                }
                // Registering again on each refresh moves the slot 0 listener to the current
                // bean's observable. With no bean, null is registered and the slot has nothing to
                // listen to.
                updateRegistration(0, beanDevIcon);
                if (beanDevIcon != null) {
                    beanDevIconGet = beanDevIcon.get();
                }
            }
            if ((dirtyFlags & 0x1802L) != 0) {
                ObservableField<java.lang.String> beanArgValue1 = null;
                if (bean != null) {
                    beanArgValue1 = bean.argValue1;
                }
                updateRegistration(1, beanArgValue1);
                if (beanArgValue1 != null) {
                    beanArgValue1Get = beanArgValue1.get();
                }
                // Null and "" both count as empty, so either one is later shown as
                // data_null_short.
                beanArgValue1Null = TextUtils.isEmpty(beanArgValue1Get);
                if ((dirtyFlags & 0x1802L) != 0) {
                    if (beanArgValue1Null) {
                        dirtyFlags |= 0x1000000L;
                    } else {
                        dirtyFlags |= 0x800000L;
                    }
                }
            }
            if ((dirtyFlags & 0x1804L) != 0) {
                ObservableBoolean beanIsOnline = null;
                boolean beanIsOnlineGet = false;
                if (bean != null) {
                    beanIsOnline = bean.isOnline;
                }
                updateRegistration(2, beanIsOnline);
                if (beanIsOnline != null) {
                    beanIsOnlineGet = beanIsOnline.get();
                }
                if ((dirtyFlags & 0x1804L) != 0) {
                    if (beanIsOnlineGet) {
                        dirtyFlags |= 0x4000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                    }
                }
                // 0 and 8 are View.VISIBLE and View.GONE. Parameter row 1 is shown only while the
                // device is online, and a missing isOnline observable counts as offline.
                beanIsOnlineVisibleGone = beanIsOnlineGet ? 0 : 8;
            }
            if ((dirtyFlags & 0x1808L) != 0) {
                ObservableField<java.lang.String> beanArgName1 = null;
                if (bean != null) {
                    beanArgName1 = bean.argName1;
                }
                updateRegistration(3, beanArgName1);
                if (beanArgName1 != null) {
                    beanArgGet1 = beanArgName1.get();
                }
            }
            if ((dirtyFlags & 0x1810L) != 0) {
                ObservableBoolean beanIsAlarm = null;
                boolean beanIsAlarmGet = false;
                if (bean != null) {
                    beanIsAlarm = bean.isAlarm;
                }
                updateRegistration(4, beanIsAlarm);
                if (beanIsAlarm != null) {
                    beanIsAlarmGet = beanIsAlarm.get();
                }
                if ((dirtyFlags & 0x1810L) != 0) {
                    if (beanIsAlarmGet) {
                        dirtyFlags |= 0x40000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                    }
                }
                TextView statusView;
                int statusColorResId;
                // Both branches resolve the colour against txtDeviceStatus; only the resource
                // differs, with the alarm colour used when isAlarm is true.
                if (beanIsAlarmGet) {
                    statusView = this.txtDeviceStatus;
                    statusColorResId = R.color.item_card_alarm_status;
                } else {
                    statusView = this.txtDeviceStatus;
                    statusColorResId = R.color.item_card_status;
                }
                txtDeviceStatusColor = getColorFromResource(statusView, statusColorResId);
            }
            if ((dirtyFlags & 0x1820L) != 0) {
                ObservableField<java.lang.String> beanArgValue2 = null;
                if (bean != null) {
                    beanArgValue2 = bean.argValue2;
                }
                updateRegistration(5, beanArgValue2);
                if (beanArgValue2 != null) {
                    beanArgValue2Get = beanArgValue2.get();
                }
                beanArgValue2Null = TextUtils.isEmpty(beanArgValue2Get);
                if ((dirtyFlags & 0x1820L) != 0) {
                    if (beanArgValue2Null) {
                        dirtyFlags |= 0x4000000L;
                    } else {
                        dirtyFlags |= 0x2000000L;
                    }
                }
            }
            if ((dirtyFlags & 0x1840L) != 0) {
                ObservableField<java.lang.String> beanOnlineValue = null;
                if (bean != null) {
                    beanOnlineValue = bean.onlineValue;
                }
                updateRegistration(6, beanOnlineValue);
                if (beanOnlineValue != null) {
                    beanOnlineValueGet = beanOnlineValue.get();
                }
                // Unlike the two argument values, only null is replaced here, so an empty online
                // value shows as an empty status text.
                beanOnlineValueNull1 = beanOnlineValueGet == null;
                if ((dirtyFlags & 0x1840L) != 0) {
                    if (beanOnlineValueNull1) {
                        dirtyFlags |= 0x10000000L;
                    } else {
                        dirtyFlags |= 0x8000000L;
                    }
                }
            }
            if ((dirtyFlags & 0x1880L) != 0) {
                ObservableBoolean beanIs2Param = null;
                boolean beanIs2ParamGet = false;
                if (bean != null) {
                    beanIs2Param = bean.is2Param;
                }
                updateRegistration(7, beanIs2Param);
                if (beanIs2Param != null) {
                    beanIs2ParamGet = beanIs2Param.get();
                }
                if ((dirtyFlags & 0x1880L) != 0) {
                    if (beanIs2ParamGet) {
                        dirtyFlags = dirtyFlags | 0x10000L | 0x400000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x8000L | 0x200000L;
                    }
                }
                // layoutBottom and layoutParam2 always get opposite visibility. With is2Param true
                // the second parameter row shows and the bottom layout is gone; with false,
                // including no bean, it is the reverse.
                layoutBottomVisibleGone = beanIs2ParamGet ? 8 : 0;
                beanIs2ParamVisibleGone = beanIs2ParamGet ? 0 : 8;
            }
            if ((dirtyFlags & 0x1900L) != 0) {
                ObservableField<java.lang.String> beanDevName = null;
                if (bean != null) {
                    beanDevName = bean.devName;
                }
                updateRegistration(8, beanDevName);
                if (beanDevName != null) {
                    beanDevNameGet = beanDevName.get();
                }
            }
            if ((dirtyFlags & 0x1a00L) != 0) {
                ObservableBoolean beanIsShowStatusHint = null;
                boolean beanIsShowStatusHintGet = false;
                if (bean != null) {
                    beanIsShowStatusHint = bean.isShowStatusHint;
                }
                updateRegistration(9, beanIsShowStatusHint);
                if (beanIsShowStatusHint != null) {
                    beanIsShowStatusHintGet = beanIsShowStatusHint.get();
                }
                if ((dirtyFlags & 0x1a00L) != 0) {
                    if (beanIsShowStatusHintGet) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
                // The status hint is visible only when isShowStatusHint is true; a missing bean
                // hides it.
                beanIsShowStatusHintVisibleGone = beanIsShowStatusHintGet ? 0 : 8;
            }
            if ((dirtyFlags & 0x1c00L) != 0) {
                ObservableField<java.lang.String> beanArgName2 = null;
                if (bean != null) {
                    beanArgName2 = bean.argName2;
                }
                updateRegistration(10, beanArgName2);
                if (beanArgName2 != null) {
                    beanArgGet2 = beanArgName2.get();
                }
            }
        }

		//############下面是数据绑定后特殊处理的部分############
		//--------------TxtParamValue1和TxtParamValue2在数据为空时，需要显示string.xml里
		//------------------定义的的data_null_short，所以需要特殊处理：
		if( ( dirtyFlags & 0x1802 ) != 0 )
		{
			// beanArgValue1Null is computed only when this same mask matched, so otherwise it
			// stays false and nothing is replaced. The substitution must sit after the read above
			// and before setText below.
			if ( beanArgValue1Null )
			{
				java.lang.String txtParamValue1GetStringRString = this.txtParamValue1.getResources().getString(R.string.data_null_short);
				beanArgValue1Get = txtParamValue1GetStringRString ;
			}
		}

		if( (dirtyFlags & 0x1820) != 0 ) {
			if (beanArgValue2Null) {
				java.lang.String txtparamvalue2GetStringRString = this.txtParamValue2.getResources().getString(R.string.data_null_short);
				beanArgValue2Get = txtparamvalue2GetStringRString;
			}
		}
		// Same substitution for the status text, triggered only by a null value and not by an
		// empty one.
		if( (dirtyFlags & 0x1840) != 0 ) {
			if (beanOnlineValueNull1) {
				java.lang.String txtDeviceStatusGetStringRString = this.txtDeviceStatus.getResources().getString(R.string.data_null_short);
				beanOnlineValueGet = txtDeviceStatusGetStringRString;
			}
		}
		//-----------------------------------------------------------------------------------------------
        if ((dirtyFlags & 0x1801L) != 0) {
			// The icon value is handed to RecyclerViewTVAdapter.setBackgroundResource for
			// imgDeviceImage; it is 0 when there is no bean or no devIcon observable.
			RecyclerViewTVAdapter.setBackgroundResource(this.imgDeviceImage, beanDevIconGet);
        }
        if ((dirtyFlags & 0x1804L) != 0) {
            this.layoutParam1.setVisibility(beanIsOnlineVisibleGone);
        }
        if ((dirtyFlags & 0x1880L) != 0) {
            this.layoutParam2.setVisibility(beanIs2ParamVisibleGone);
            this.layoutBottom.setVisibility(layoutBottomVisibleGone);
        }
        if ((dirtyFlags & 0x1900L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtDeviceName, beanDevNameGet);
        }
        if ((dirtyFlags & 0x1840L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtDeviceStatus, beanOnlineValueGet);
        }
        // The text and colour of txtDeviceStatus depend on different bits, so an isAlarm change
        // recolours the status without resetting its text.
        if ((dirtyFlags & 0x1810L) != 0) {
            this.txtDeviceStatus.setTextColor(txtDeviceStatusColor);
        }
        if ((dirtyFlags & 0x1a00L) != 0) {
            this.txtDeviceStatusHint.setVisibility(beanIsShowStatusHintVisibleGone);
        }
        if ((dirtyFlags & 0x1808L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtParamName1, beanArgGet1);
        }
        if ((dirtyFlags & 0x1c00L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtParamName2, beanArgGet2);
        }
        if ((dirtyFlags & 0x1802L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtParamValue1, beanArgValue1Get);
        }
        if ((dirtyFlags & 0x1820L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.txtParamValue2, beanArgValue2Get);
        }
    }

    /**
     * Inflates devicelist_item through DataBindingUtil, optionally attaching it to root, using the
     * default binding component.
     */
    @NonNull
    public static DevicelistItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DevicelistItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (DevicelistItemBinding) android.databinding.DataBindingUtil.inflate(inflater, R.layout.devicelist_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static DevicelistItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and passes the new root to bind, which checks its tag.
     */
    @NonNull
    public static DevicelistItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.devicelist_item, null, false), bindingComponent);
    }

    @NonNull
    public static DevicelistItemBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    /**
     * Accepts only a view tagged layout/devicelist_item_0; any other tag, including null, throws a
     * RuntimeException.
     */
    @NonNull
    public static DevicelistItemBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/devicelist_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DevicelistItemBinding(bindingComponent, view);
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): bean.devIcon
        flag 1 (0x2L): bean.argValue1
        flag 2 (0x4L): bean.isOnline
        flag 3 (0x8L): bean.argName1
        flag 4 (0x10L): bean.isAlarm
        flag 5 (0x20L): bean.argValue2
        flag 6 (0x40L): bean.onlineValue
        flag 7 (0x80L): bean.is2Param
        flag 8 (0x100L): bean.devName
        flag 9 (0x200L): bean.isShowStatusHint
        flag 10 (0x400L): bean.argName2
        flag 11 (0x800L): bean
        flag 12 (0x1000L): null
        flag 13 (0x2000L): bean.isOnline?View0:View8
        flag 14 (0x4000L): bean.isOnline?View0:View8
        flag 15 (0x8000L): bean.is2Param?View0:View8
        flag 16 (0x10000L): bean.is2Param?View0:View8
        flag 17 (0x20000L): bean.isAlarm?@color/item_card_alarm_status:@color/item_card_status
        flag 18 (0x40000L): bean.isAlarm?@color/item_card_alarm_status:@color/item_card_status
        flag 19 (0x80000L): bean.isShowStatusHint?View0:View8
        flag 20 (0x100000L): bean.isShowStatusHint?View0:View8
        flag 21 (0x200000L): bean.is2Param?View8:View0
        flag 22 (0x400000L): bean.is2Param?View8:View0
        flag 23 (0x800000L): bean.argValue1==null || bean.argValue1.length()==0
        flag 24 (0x1000000L): bean.argValue1==null || bean.argValue1.length()==0
        flag 25 (0x2000000L): bean.argValue2==null || bean.argValue2.length()==0
        flag 26 (0x4000000L): bean.argValue2==null || bean.argValue2.length()==0
        flag 27 (0x8000000L): bean.onlineValue==null
        flag 28 (0x10000000L): bean.onlineValue==null
    flag mapping end*/
}
