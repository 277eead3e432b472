/*
 * Holds the current set of supported device cards in memory, keyed by device id, and rebuilds it
 * either from an explicit fetch or from card-list changes pushed by MultiScreenInjection. Every
 * rebuild detaches DeviceNotification from the old cards, clears the map, stores each supported
 * card, attaches DeviceNotification to cards that have a device, checks card position and then
 * broadcasts a device-list refresh intent. Callers of the fetch methods queue a result callback,
 * and all queued callbacks are flushed once when the fetch ends. The category getters filter
 * getSupportDevCardList by the main type code parsed from each card's type id. init must come
 * before any fetch or pushed change, because the broadcast and the error handling both use the
 * stored context.
 */
package com.galdarix.uhome.uplustv.seasia.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galdarix.uhome.core.util.Log;
import com.galdarix.uhome.tvupcloud.tv.PreferencesUtils;
import com.galdarix.uhome.updevice.device.logic.engine.UpEngineDevice;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.uplus.multiscreen.MultiScreenInjection;
import com.galdarix.uhome.uplus.multiscreen.card.CardListListener;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplustv.seasia.data.HDError;
import com.galdarix.uhome.uplustv.seasia.data.UplusDevCardListResult;
import com.galdarix.uhome.uplustv.seasia.data.UplusResultCallback;
import com.galdarix.uhome.uplustv.seasia.util.DeviceUtil;
import com.galdarix.uhome.uplustv.seasia.util.HttpUtils;
import com.galdarix.uhome.usdk.api.uSDKDeviceTypeConst;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {
    private static final String TAG = DeviceManager.class.getSimpleName();
    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile DeviceManager sDeviceManager;

    private Context mContext;

    /**
     * Guards only the refresh path in getAllDevCardList(callback); the cache path never reads it.
     */
    private boolean isLoading = false;
    /**
     * Time in milliseconds of the last pushed change that was accepted; 0 means none has been
     * accepted yet.
     */
    private long cardListChangedTime = 0;

    /**
     * ConcurrentHashMap keyed by device id; if two cards share an id, the later one replaces the
     * earlier.
     */
    private final Map<String, DevCard> devCardMap;
    private CardListChangeListener cardListChangeListener;
    /**
     * Callbacks waiting for the next fetch result; they are added inside synchronized methods and
     * copied and cleared under the same monitor.
     */
    private List<UplusResultCallback<UplusDevCardListResult>> resultCallbacks;

    private DeviceManager() {
        Log.d(TAG, "Create DeviceManager");
        isLoading = false;
        devCardMap = new ConcurrentHashMap<>();
        resultCallbacks = new ArrayList<>();
        cardListChangeListener = new CardListChangeListener();
    }

    public synchronized void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static DeviceManager getInstance() {
        if (sDeviceManager == null) {
            synchronized (DeviceManager.class) {
                if (sDeviceManager == null) {
                    sDeviceManager = new DeviceManager();
                }
            }
        }
        return sDeviceManager;
    }

    /**
     * Clears the cards but keeps the singleton, so getInstance afterwards returns the same object
     * with an empty map.
     */
    public static synchronized void destroy() {
        Log.d(TAG, "Destroy DeviceManager");
        if (sDeviceManager != null) {
            sDeviceManager.clearDevCards();
        }
    }

    public void registerDeviceListChangeListener() {
        MultiScreenInjection.getInstance().attachCardListListener(cardListChangeListener);
    }

    /**
     * Test-and-set under the monitor: only the caller that flips false to true gets true, and
     * later calls fail until setLoading(false) runs.
     */
    private synchronized boolean attemptLoad() {
        if (isLoading) {
            return false;
        } else {
            isLoading = true;
            return true;
        }
    }

    public synchronized void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    private void putDevCard(String deviceId, DevCard devCard) {
        devCardMap.put(deviceId, devCard);
    }

    public DevCard getDevCardByMac(String deviceId) {
        return devCardMap.get(deviceId);
    }

    /**
     * Detaching before clearing stops cards that are no longer held here from reporting to
     * DeviceNotification.
     */
    private void clearDevCards() {
        for (DevCard card : devCardMap.values()) {
            card.detach(DeviceNotification.getInstance());
        }
        devCardMap.clear();
    }

    /**
     * Null and already-queued callbacks are skipped, so registering the same callback twice before
     * a fetch ends notifies it once.
     */
    private void addResultCallback(UplusResultCallback<UplusDevCardListResult> callback) {
        if (callback != null && !resultCallbacks.contains(callback)) {
            resultCallbacks.add(callback);
        }
    }

    private void notifyResultCallback(UplusDevCardListResult result) {
        // Each queued callback is called once and then cleared. A callback registered during this
        // loop stays queued for the next load.
        List<UplusResultCallback<UplusDevCardListResult>> callbacks;
        synchronized (this) {
            callbacks = new ArrayList<>(resultCallbacks);
            resultCallbacks.clear();
        }
        for (int i = 0; i < callbacks.size(); i++) {
            if (callbacks.get(i) != null) {
                callbacks.get(i).onResult(result);
            }
        }
    }

    /**
     * The list is requested on the io scheduler and handled on the Android main thread. The
     * monitor is held only while the subscription is set up, not while results are processed. On
     * success the handler runs before the refresh broadcast. On error the stored login flag
     * decides how HttpUtils reports it.
     */
    private synchronized void getAllDevCardList(final ResultHandler<UplusDevCardListResult> handler, boolean isNeedRefresh) {
        MultiScreenInjection.getInstance()
                .getCardList(isNeedRefresh)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    clearDevCards();
                    List<DevCard> cardList = new ArrayList<>();
                    // Unsupported cards are left out of both the map and the notification
                    // attachment.
                    for (DevCard devCard : list) {
                                if (!DeviceUtil.isSupportDevCard(devCard)) {
                                    continue;
                                }

                                cardList.add(devCard);

                                putDevCard(devCard.getDeviceInfo().getDeviceId(), devCard);
                                if (devCard.getDeviceInfo().getDevice() != null) {
                                    devCard.attach(DeviceNotification.getInstance());
                                }
                                DeviceUtil.checkDevCardPosition(mContext, devCard);
                            }

                    if (handler != null) {
                        handler.onSuccess(new UplusDevCardListResult(true));
                    }

                    sendBroadcastToRefreshDeviceList();
                },
                throwable -> {
                    throwable.printStackTrace();
                    boolean isLogin = PreferencesUtils.getInstance().getBoolean("is_login", false);
                    HttpUtils.dealWithErrorResponse(mContext, isLogin, handler, throwable);
                });
    }

    /**
     * Only the caller that wins attemptLoad starts a refreshing fetch. Callers arriving during it
     * just queue their callback and get the same flush when it finishes, whether it succeeds or
     * fails.
     */
    public synchronized void getAllDevCardList(final UplusResultCallback<UplusDevCardListResult> callback) {
        addResultCallback(callback);

        if (attemptLoad()) {
            getAllDevCardList(new ResultHandler<UplusDevCardListResult>(this) {
                @Override
                public void onSuccess(UplusDevCardListResult result) {
                    Log.d(TAG, "getAllDevCardList onSuccess");
                    // Loading is cleared before the flush, so a callback that starts a new fetch
                    // from inside onResult is not turned away.
                    setLoading(false);
                    notifyResultCallback(new UplusDevCardListResult(true));
                }

                @Override
                public void onFailure(HDError error, UplusDevCardListResult msg) {
                    Log.e(TAG, "getAllDevCardList onFailure");
                    setLoading(false);
                    notifyResultCallback(new UplusDevCardListResult(false));
                }
            }, true);
        } else {
            Log.w(TAG, "getAllDevCardList already in progress");
        }
    }

    // get device from cache
    public synchronized void getAllCacheDevCardList(final UplusResultCallback<UplusDevCardListResult> callback) {
        addResultCallback(callback);

        ResultHandler<UplusDevCardListResult> handler = new ResultHandler<UplusDevCardListResult>(this) {
            @Override
            public void onSuccess(UplusDevCardListResult result) {
                Log.d(TAG, "getAllCacheDevCardList onSuccess");
                notifyResultCallback(new UplusDevCardListResult(true));
            }

            @Override
            public void onFailure(HDError error, UplusDevCardListResult msg) {
                Log.e(TAG, "getAllCacheDevCardList onFailure");
                notifyResultCallback(new UplusDevCardListResult(false));
            }
        };

        getAllDevCardList(handler, false);
    }

    /**
     * Returns a new list on each call, leaving out cards with no device info.
     */
    public synchronized List<DevCard> getDevCardList() {
        List<DevCard> cardList = new ArrayList<>();

        for (DevCard card : devCardMap.values()) {
            if (card.getDeviceInfo() != null) {
                cardList.add(card);
            }
        }
        return cardList;
    }

    /**
     * Skips cards with no product model. Because && binds tighter than ||, a card is kept when it
     * has no logic engine device, or when it has one, is prepared and its config state differs
     * from the single excluded value.
     */
    public synchronized List<DevCard> getSupportDevCardList() {
        List<DevCard> cardList = new ArrayList<>();

        for (DevCard card : devCardMap.values()) {
            if (card.getDeviceInfo() == null || card.getDeviceInfo().getProduct() == null ||
                    TextUtils.isEmpty(card.getDeviceInfo().getProduct().getModel())) {
                continue;
            }

            UpEngineDevice device = DeviceUtil.getLogicEngineDevice(card.getDeviceInfo().getDevice());
            if (device != null && card.isPrepared() && device.getConfigState() != -335544319
                    || device == null) {
                cardList.add(card);
            }
        }

        return cardList;
    }

    public List<DevCard> getAirDevCardList() {
        List<DevCard> cardList = getSupportDevCardList();
        List<DevCard> airList = new ArrayList<>();

        for (DevCard devCard : cardList) {
            String typeId = devCard.getDeviceInfo().getTypeId();
            // Main type code comes from the type id and is mapped to a device type; only the three
            // air-conditioning types are kept.
            int mainTypeCode = WifiDeviceHelper.parseMainTypeCodeFromTypeId(typeId);
            uSDKDeviceTypeConst type = DeviceUtil.getDeviceTypeConst(mainTypeCode);

            switch (type) {
                case SPLIT_AIRCONDITION:
                case PACKAGE_AIRCONDITION:
                case COMMERCIAL_AIRCONDITION:
                    airList.add(devCard);
                    break;
            }
        }
        return airList;

    }

    public List<DevCard> getWaterDevCardList() {
        List<DevCard> cardList = getSupportDevCardList();
        List<DevCard> waterList = new ArrayList<>();

        for (DevCard devCard : cardList) {
            String typeId = devCard.getDeviceInfo().getTypeId();
            int mainTypeCode = WifiDeviceHelper.parseMainTypeCodeFromTypeId(typeId);
            uSDKDeviceTypeConst type = DeviceUtil.getDeviceTypeConst(mainTypeCode);

            // Keeps both water heaters and water treatment devices; the two getters below split
            // these into one type each.
            switch (type) {
                case WATER_HEATER:
                case WATER_TREATMENT_DEVICE:
                    waterList.add(devCard);
                    break;
            }
        }
        return waterList;
    }

    public List<DevCard> getWaterPurifierDevCardList() {
        List<DevCard> cardList = getSupportDevCardList();
        List<DevCard> waterList = new ArrayList<>();

        for (DevCard devCard : cardList) {
            String typeId = devCard.getDeviceInfo().getTypeId();
            int mainTypeCode = WifiDeviceHelper.parseMainTypeCodeFromTypeId(typeId);
            uSDKDeviceTypeConst type = DeviceUtil.getDeviceTypeConst(mainTypeCode);

            switch (type) {
                case WATER_TREATMENT_DEVICE:
                    waterList.add(devCard);
                    break;
            }
        }
        return waterList;
    }

    // water heaters
    public List<DevCard> getElectricHeaterDevCardList() {
        List<DevCard> cardList = getSupportDevCardList();
        List<DevCard> waterList = new ArrayList<>();

        for (DevCard devCard : cardList) {
            String typeId = devCard.getDeviceInfo().getTypeId();
            int mainTypeCode = WifiDeviceHelper.parseMainTypeCodeFromTypeId(typeId);
            uSDKDeviceTypeConst type = DeviceUtil.getDeviceTypeConst(mainTypeCode);

            switch (type) {
                case WATER_HEATER:
                    waterList.add(devCard);
                    break;
            }
        }
        return waterList;
    }

    public List<DevCard> getSafeDevCardList() {
        List<DevCard> cardList = getSupportDevCardList();
        List<DevCard> waterList = new ArrayList<>();

        for (DevCard devCard : cardList) {
            String typeId = devCard.getDeviceInfo().getTypeId();
            int mainTypeCode = WifiDeviceHelper.parseMainTypeCodeFromTypeId(typeId);
            int middleTypeCode = WifiDeviceHelper.parseMiddleTypeCodeFromTypeId(typeId);
            uSDKDeviceTypeConst type = DeviceUtil.getDeviceTypeConst(mainTypeCode);

            // Security equipment is kept only when its middle type code is 4, 5 or 6.
            switch (type) {
                case SECURITY_EQUIPMENT:
                    switch (middleTypeCode) {
                        case 4:
                        case 5:
                        case 6:
                            waterList.add(devCard);
                            break;
                    }
                    break;
            }
        }
        return waterList;
    }

    /**
     * Needs the context from init; receivers listen for this action to reload the device list.
     */
    private void sendBroadcastToRefreshDeviceList() {
        Intent intent = new Intent("com.galdarix.uhome.uplustv.seasia.action.devicelist");
        mContext.sendBroadcast(intent);
    }

    /**
     * Runs for each pushed card-list change and rebuilds the map like a successful fetch, but
     * calls no handler and flushes no queued callbacks.
     */
    private class CardListChangeListener implements CardListListener {
        @Override
        public void cardListChanged(List<DevCard> cardList) {
            // ignore changes arriving within 2 seconds of the previous one
            long currentTime = System.currentTimeMillis();
            // A change within 2000 ms of the last accepted one is dropped, not deferred. Example:
            // accepted at 10000, ignored at 11500, accepted at 12001. The timestamp is stored
            // before the login check, so a change received while logged out still starts a new
            // window.
            if (cardListChangedTime != 0 && (currentTime - cardListChangedTime) <= 2*1000) {
                return;
            }
            cardListChangedTime = currentTime;

            Log.d(TAG, "cardListChanged begin");

            boolean isLogin = PreferencesUtils.getInstance().getBoolean("is_login", false);
            if (!isLogin) {
                return;
            }

            clearDevCards();

            for (DevCard devCard : cardList) {
                if (!DeviceUtil.isSupportDevCard(devCard)) {
                    continue;
                }

                String deviceId = devCard.getDeviceInfo().getDeviceId();

                putDevCard(deviceId, devCard);
                if (devCard.getDeviceInfo().getDevice() != null) {
                    devCard.attach(DeviceNotification.getInstance());
                }
                DeviceUtil.checkDevCardPosition(mContext, devCard);
            }

            sendBroadcastToRefreshDeviceList();
        }
    }
}
