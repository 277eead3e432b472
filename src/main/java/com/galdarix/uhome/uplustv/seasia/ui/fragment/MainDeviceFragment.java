/*
 * Shows the home devices screen for a TV: a tab row of room names, a pager of room pictures and a
 * three-column grid of device cards for the chosen room. Room names come from five fixed rooms
 * plus any other position found on the device manager's cards, and are rebuilt whenever the
 * device-list broadcast arrives. Picking a tab filters the cards on an IO thread, adds placeholder
 * cards for missing device kinds, and swaps the result into the grid on the main thread. Focus
 * moves between tabs and grid items are mirrored through EventBus events that show or hide the
 * scroll image.
 */
package com.galdarix.uhome.uplustv.seasia.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.device.UpDeviceListener;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplustv.seasia.R;
import com.galdarix.uhome.uplustv.seasia.adapter.RecyclerViewTVAdapter;
import com.galdarix.uhome.uplustv.seasia.adapter.RoomImageAdapter;
import com.galdarix.uhome.uplustv.seasia.data.MainDisplayEvent;
import com.galdarix.uhome.uplustv.seasia.databinding.FragmentMainDeviceBinding;
import com.galdarix.uhome.uplustv.seasia.manager.DeviceManager;
import com.galdarix.uhome.uplustv.seasia.util.DeviceUtil;
import com.galdarix.uhome.uplustv.seasia.util.UIUtil;
import com.galdarix.uhome.uplustv.seasia.widget.base.OnItemSelectedListener;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;
import com.open.androidtvwidget.bridge.RecyclerViewBridge;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainDeviceFragment extends BaseFragment implements View.OnFocusChangeListener {

    private final static String TAG = "MainDeviceFragment";

    private static final int DEFAULT_INDEX = 0;

    /**
     * Room names in tab order, so a tab index picks its room name from here.
     */
    private List<String> positionList;

    private FragmentMainDeviceBinding dataBinding;

    private RoomImageAdapter roomImageAdapter;

    private RecyclerViewBridge mRecyclerViewBridge;

    /**
     * Grid item that last got the focus highlight, so the next selection can clear it first.
     */
    private View oldView;

    private Context mContext;

    /**
     * Selected tab index and room name; showDeviceList compares against the name to drop results
     * for a room no longer selected.
     */
    private DeviceListBean bean;

    private DeviceListChangedReceiver deviceListChangedReceiver;

    private class DeviceListChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilding the names also resets the selection to the first tab and reloads its
            // devices.
            showPositionList(updatePositionList());
        }
    }

    /**
     * List the grid adapter was built with; it is cleared and refilled in place, never replaced.
     */
    List<RecyclerViewTVAdapter.DevListViewBean> deviceList = new ArrayList<>();
    private DeviceManager deviceManager;
    private Disposable disposable;

    /**
     * True until the first device list is shown, which gets a second redraw after 300 ms.
     */
    private boolean isFirst = true;

    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private RecyclerViewTVAdapter baseDeviceAdapter;

    public static MainDeviceFragment newInstance() {
        Bundle args = new Bundle();
        MainDeviceFragment fragment = new MainDeviceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_main_device, container, false);
        // Starts on index 0 with no room name; showPositionList fills the name during initData.
        this.bean = new DeviceListBean(0);
        rootView = dataBinding.getRoot();
        this.mContext = getContext();
        this.deviceManager = DeviceManager.getInstance();
        // Registered here and unregistered in onDestroy, so each view creation needs a matching
        // destroy.
        EventBus.getDefault().register(this);
        // initData needs dataBinding and mContext set above, and setListeners needs the adapter
        // that initData creates.
        initData();
        setListeners();
        registerDeviceListChangeReceiver();
        return dataBinding.getRoot();
    }

    private void registerDeviceListChangeReceiver() {
        deviceListChangedReceiver = new DeviceListChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galdarix.uhome.uplustv.seasia.action.devicelist");
        this.mContext.registerReceiver(deviceListChangedReceiver, intentFilter);
    }

    private void initData() {
        mRecyclerViewBridge = new RecyclerViewBridge();

        initImageViewList();
        initDeviceData();
    }

    /**
     * One picture per entry of UIUtil.ROOM_RESOURCE, neither focusable nor clickable so key focus
     * stays on the tabs and grid.
     */
    private void initImageViewList() {
        imageViews.clear();
        int size = UIUtil.ROOM_RESOURCE.length;
        for (int i = 0; i < size; i++) {
            ImageView image = new ImageView(mContext);
            image.setImageResource(UIUtil.ROOM_RESOURCE[i]);
            image.setFocusable(false);
            image.setClickable(false);
            imageViews.add(image);
        }

        roomImageAdapter = new RoomImageAdapter(imageViews);
        dataBinding.viewPagerRoom.setAdapter(roomImageAdapter);
        dataBinding.viewPagerRoom.setCurrentItem(bean.getCurrentIndex());
    }

    private void initDeviceData() {
        dataBinding.roomTab.setMainPage(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        dataBinding.recycleRoom.setLayoutManager(gridLayoutManager);

        baseDeviceAdapter = new RecyclerViewTVAdapter(mContext, deviceList);
        dataBinding.recycleRoom.setAdapter(baseDeviceAdapter);

        // The grid itself is not focusable; focus goes to its items.
        dataBinding.recycleRoom.setFocusable(false);

        // 选中条目，居中显示.
        dataBinding.recycleRoom.setSelectedItemAtCentered(true);

        // Fills the tabs and loads the first room's devices right away.
        showPositionList(updatePositionList());
    }

    /**
     * Five fixed rooms come first, then each card position not already listed, in card order. For
     * example cards placed in a new room twice and in the kitchen give six names: the new room is
     * added once and the kitchen string matches the fixed entry.
     */
    private List<String> updatePositionList() {
        List<String> dataList = new ArrayList<String>();
        // 展示所有的房间名称
        dataList.add(mContext.getString(R.string.all_room));
        dataList.add(mContext.getString(R.string.living_room));
        dataList.add(mContext.getString(R.string.bed_room));
        dataList.add(mContext.getString(R.string.kitchen));
        dataList.add(mContext.getString(R.string.bath_room));

        List<DevCard> cardList = deviceManager.getDevCardList();
        for (DevCard card : cardList) {
            String position = card.getDeviceInfo().getBasic().getPosition();
            // 已经不存在了
            boolean isExist = true;
            // Compares by exact string, so a position only matches a fixed room when it equals
            // that resource text.
            for (String pos : dataList) {
                if (pos.equals(position)) {
                    // 已经存在
                    isExist = false;
                    break;
                }
            }
            if (isExist) {
                dataList.add(position);
            }
        }
        return dataList;
    }

    private void setListeners() {
        dataBinding.roomTab.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                //根据位置名称过滤出房间内所有设备（例如：全部房间，客厅，厨房等）
                baseDeviceAdapter.setFocusSelection(-1);
                EventBus.getDefault().post(new MainDisplayEvent(true));
                bean.setCurrentIndex(index);
                // positionList must hold at least index+1 names, which holds as long as the tabs
                // were filled from this same list.
                bean.setCurrentRoomName(positionList.get(index));
                dataBinding.viewPagerRoom.setCurrentItem(bean.getCurrentIndex());

                updateCurrentPosition(bean.getCurrentRoomName());
            }
        });

        dataBinding.recycleRoom.setOnItemListener(new RecyclerViewTV.OnItemListener() {
            @Override
            public void onItemPreSelected(RecyclerViewTV parent, View itemView, int position) {
                // Removes the highlight from the previously selected item before the new one is
                // chosen.
                mRecyclerViewBridge.setUnFocusView(oldView);
            }

            @Override
            public void onItemSelected(RecyclerViewTV parent, View itemView, int position) {
                // Scales the selected item to 1.2 times; bringing it to front keeps the enlarged
                // item drawn over its neighbours.
                mRecyclerViewBridge.setFocusView(itemView, 1.2f);
                //将该view带到最前
                itemView.bringToFront();

                oldView = itemView;
                // A grid item has focus, so the scroll image is hidden.
                EventBus.getDefault().post(new MainDisplayEvent(false));
            }

            @Override
            public void onReviseFocusFollow(RecyclerViewTV parent, View itemView, int position) {
                mRecyclerViewBridge.setFocusView(itemView, 1.2f);
                oldView = itemView;
            }
        });
    }

    /**
     * Each call replaces the stored disposable, so onDestroy only disposes the latest filtering
     * job.
     */
    private void updateCurrentPosition(String currentRoomName) {
        disposable = Observable.just(currentRoomName)
                .map(room -> {
                    // The "all rooms" name keeps every card; any other name keeps cards whose
                    // position equals it exactly.
                    List<DevCard> displayCardList = new ArrayList<>();
                    List<DevCard> cardList = deviceManager.getDevCardList();
                    // 全部房间
                    if (mContext.getString(R.string.all_room).equals(currentRoomName)) {
                        displayCardList.addAll(cardList);
                    } else {
                        for (DevCard card : cardList) {
                            if (currentRoomName
                                    .equals(card.getDeviceInfo().getBasic().getPosition())) {
                                displayCardList.add(card);
                            }
                        }
                    }

                    /* virtual device */
                    boolean hasAirConditionDevice = true;
                    boolean hasFridgeDevice = true;
                    boolean hasWasherDevice = true;
                    // Placeholder cards from indexes 0, 1 and 2 stand for air conditioner, washer
                    // and fridge, each given a default room and provider.
                    final DevCard airCondition = new DevCard(DeviceUtil.getVirtualDeviceInfoByIndex(mContext, 0));
                    final DevCard washer = new DevCard(DeviceUtil.getVirtualDeviceInfoByIndex(mContext, 1));
                    final DevCard fridge = new DevCard(DeviceUtil.getVirtualDeviceInfoByIndex(mContext, 2));
                    airCondition.getDeviceInfo().getBasic().setPosition(mContext.getString(R.string.living_room));
                    washer.getDeviceInfo().getBasic().setPosition(mContext.getString(R.string.bath_room));
                    fridge.getDeviceInfo().getBasic().setPosition(mContext.getString(R.string.kitchen));

                    airCondition.setProvider(DeviceUtil.getDevProvider(mContext, 0));
                    washer.setProvider(DeviceUtil.getDevProvider(mContext, 1));
                    fridge.setProvider(DeviceUtil.getDevProvider(mContext, 2));
                    /* virtual device end */

                    for (DevCard card : displayCardList) {
                        final String typeId = card.getDeviceInfo().getTypeId();
                        final uSDKDeviceTypeConst deviceType = DeviceUtil.getDeviceTypeConst(WifiDeviceHelper
                                .parseMainTypeCodeFromTypeId(typeId));
                        switch (deviceType) {
                            case SPLIT_AIRCONDITION:
                            case PACKAGE_AIRCONDITION:
                            case COMMERCIAL_AIRCONDITION:
                                //已经包含
                                hasAirConditionDevice = false;
                                break;
                            case FRIDGE:
                                //已经包含
                                hasFridgeDevice = false;
                                break;
                            case DRUM_WASHING_MACHINE:
                            case PULSATOR_WASHING_MACHINE:
                            case DRYER:
                                //已经包含
                                hasWasherDevice = false;
                                break;
                        }
                    }

                    /* virtual device */
                    if (currentRoomName.equals(mContext.getString(R.string.all_room))) {
                        if (hasAirConditionDevice) {
                            displayCardList.add(airCondition);
                        }
                        if (hasFridgeDevice) {
                            displayCardList.add(fridge);
                        }
                        if (hasWasherDevice) {
                            displayCardList.add(washer);
                        }
                    } else if (currentRoomName.equals(mContext.getString(R.string.living_room))) {
                        if (hasAirConditionDevice) {
                            displayCardList.add(airCondition);
                        }
                    } else if (currentRoomName.equals(mContext.getString(R.string.bed_room))) {
                        if (hasAirConditionDevice) {
                            // The bed room reuses the air conditioner placeholder, moving its
                            // position from living room to bed room.
                            airCondition.getDeviceInfo().getBasic().setPosition(mContext.getString(R.string.bed_room));
                            displayCardList.add(airCondition);
                        }
                    } else if (currentRoomName.equals(mContext.getString(R.string.bath_room))) {
                        if (hasWasherDevice) {
                            displayCardList.add(washer);
                        }
                    } else if (currentRoomName.equals(mContext.getString(R.string.kitchen))) {
                        if (hasFridgeDevice) {
                            displayCardList.add(fridge);
                        }
                    }
                    /* virtual device end */
                    return displayCardList;
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        list -> { showDeviceList(list, currentRoomName); },
                        ex -> {
                            ex.printStackTrace();
                        });
    }

    private void showDeviceList(List<DevCard> devCards, String currentRoomName) {
        // Drops the result when the user has moved to another room since the job started.
        if (currentRoomName.equals(bean.getCurrentRoomName())) {
            for (int i = 0; i < deviceList.size(); i++) {
                // Old cards are detached before clearing so they stop sending reports to this
                // fragment.
                deviceList.get(i).getDevCard().detach(listener);
            }
            deviceList.clear();
            for (int i = 0; i < devCards.size(); i++) {
                DevCard card = devCards.get(i);
                // This local bean shadows the field; the selected room state is not touched here.
                RecyclerViewTVAdapter.DevListViewBean bean = baseDeviceAdapter.new DevListViewBean();
                try {
                    bean.setArguments(card);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deviceList.add(bean);
                // Only cards with a real device and a provider are attached; placeholder cards get
                // no status reports.
                if (card.getDeviceInfo().getDevice() != null && card.getProvider() != null) {
                    card.attach(listener);
                }
            }

            // The grid is told of the new list at once. The first fill redraws again after 300 ms.
            // Later fills scroll the grid back to the top first.
            baseDeviceAdapter.notifyDataSetChanged();
            if (isFirst) {
                isFirst = false;
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        baseDeviceAdapter.notifyDataSetChanged();
                    }
                }, 300);
            } else {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        dataBinding.recycleRoom.scrollToPosition(0);
                        baseDeviceAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Always resets the selection to the first tab, so a broadcast rebuild drops any room the user
     * had picked.
     */
    private void showPositionList(List<String> list) {
        this.positionList = list;
        dataBinding.roomTab.setDataList(list);
        dataBinding.roomTab.setItemFocusByIndex(DEFAULT_INDEX);
        bean.setCurrentIndex(DEFAULT_INDEX);
        bean.setCurrentRoomName(list.get(DEFAULT_INDEX));
        dataBinding.viewPagerRoom.setCurrentItem(bean.getCurrentIndex());

        updateCurrentPosition(bean.getCurrentRoomName());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Forces the view to take focus, stay enabled and be selected so marquee text can scroll.
        if (hasFocus) {
            // 大多数情况系统会自动帮你的View请求焦点. 但有时候需要view 强制 获得焦点.
            v.setFocusable(true);
            v.requestFocus();
            // 这个是 RelativeLayout, LinearLayout 等 ViewGroup 都有 ,
            // 若 false, view 和 子View 都不能获得焦点.
            v.setEnabled(true);
            // View的selected 事件, 必须要有这个, 目前发现的跑马灯效果, 需要此变量.
            v.setSelected(true);
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations from onCreateView: EventBus, card listeners, the running filter
        // job and the broadcast receiver.
        EventBus.getDefault().unregister(this);
        for (int i = 0; i < deviceList.size(); i++) {
            deviceList.get(i).getDevCard().detach(listener);
        }
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        mContext.unregisterReceiver(deviceListChangedReceiver);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(MainDisplayEvent event) {
        // true is posted on tab selection and false on grid selection.
        if (event.isDisplay()) {
            dataBinding.scrollImage.setVisibility(View.VISIBLE);
        } else {
            dataBinding.scrollImage.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // While the scroll image shows, focus is on the tabs, so back is left to the caller by
        // returning false.
        if (dataBinding.scrollImage.getVisibility() == View.VISIBLE) {
            return false;
        }
        // Otherwise focus is in the grid: it scrolls to the top and hands focus back to the
        // current tab, consuming the key.
        dataBinding.recycleRoom.scrollToPosition(0);
        dataBinding.recycleRoom.getAdapter().notifyDataSetChanged();
        dataBinding.roomTab.setItemFocusableByIndex(bean.getCurrentIndex(), true);
        return true;
    }

    /**
     * Returns false when the view has no tag or is tagged with the device string; any other tag
     * moves the grid focus to item 0. An exception, such as a non-String tag, also returns false.
     */
    public boolean doSpecialKeyDown(int keyCode, View view) {
        try {
            String tag = (String) view.getTag();
            if (tag == null || TextUtils.equals(tag, getString(R.string.device))) {
                return false;
            } else {
                baseDeviceAdapter.setFocusSelection(0);
                baseDeviceAdapter.notifyDataSetChanged();
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setFocusView() {
        // Makes the first tab focusable after a 500 ms delay.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                dataBinding.roomTab.setItemFocusableByIndex(0, true);
            }
        };

        handler.postDelayed(r, 500);
    }

    public class DeviceListBean {
        private int currentIndex;
        private String currentRoomName;

        public DeviceListBean(int currentIndex) {
            this.currentIndex = currentIndex;
        }

        public DeviceListBean(String currentRoomName) {
            this.currentRoomName = currentRoomName;
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        public void setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
        }

        public String getCurrentRoomName() {
            return currentRoomName;
        }

        public void setCurrentRoomName(String currentRoomName) {
            this.currentRoomName = currentRoomName;
        }

    }

    //设备状态变化
    private UpDeviceListener listener = new UpDeviceListener() {
        @Override
        public void onDeviceReport(final int i, final UpDevice upDevice) {
            Observable.just(upDevice)
                    .map(device -> {
                        for (int j = 0; j < deviceList.size(); j++) {
                            if (deviceList.get(j).getDevCard().getDeviceInfo()
                                    .deviceId().equals(device.deviceId())) {
                                return j;
                            }
                        }
                        return -1;
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            integer -> {
                                // Checks the index and id again because deviceList may have
                                // changed before the result is delivered.
                                if (integer != -1 && integer < deviceList.size() && deviceList.get(integer)
                                        .getDevCard().getDeviceInfo().deviceId().equals(upDevice.deviceId())) {
                                    RecyclerViewTVAdapter.DevListViewBean devListViewBean = deviceList.get(integer);
                                    // Re-applies the card to its row so the row picks up the
                                    // card's current values.
                                    deviceList.get(integer).setArguments(devListViewBean.getDevCard());
                                }
                            },
                            ex -> {
                                ex.printStackTrace();
                            });
        }
    };

    /**
     * Frees the bitmaps behind the room pictures and the last focused item, when that item is an
     * ImageView; bitmaps already recycled are skipped.
     */
    public void recycle() {
        for (ImageView view : imageViews) {
            if (view != null) {
                Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        if (oldView != null && oldView instanceof ImageView) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) oldView).getDrawable()).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            oldView = null;
        }
    }
}
