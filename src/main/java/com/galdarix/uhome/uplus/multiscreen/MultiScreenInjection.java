/*
 * Sets up the multi-screen device layer as a single shared instance and turns the device manager's
 * device list into DevCard objects for the UI. initialize sets up persistence, the uSDK, the
 * device manager, a Wi-Fi device broker and the default device and card factories, then starts the
 * manager in the background. The token setters store credentials and put them in the cloud API
 * config; once the manager is ready, they hand the credentials to the broker and connect remote
 * devices, and clearToken undoes this. Device lists are sorted by display name and passed through
 * an ordered card factory chain whose default factory the append methods keep last. Cards are
 * cached per device id and reused, and a device-list change rebuilds the cards and sends them to
 * listeners on the main thread.
 */
package com.galdarix.uhome.uplus.multiscreen;

import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.seasia.SeAsiaServer;
import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceFactory;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.updevice.broker.impl.DefaultDeviceBroker;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkit;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceToolkitImpl;
import com.galdarix.uhome.updevice.toolkit.usdk.entity.UPDeviceuSDKAreaOptions;
import com.galdarix.uhome.updevice.toolkit.usdk.entity.UPDeviceuSDKFeatureOptions;
import com.galdarix.uhome.uplus.base.Log;
import com.galdarix.uhome.uplus.multiscreen.card.CardListListener;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.DevCard;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.devinterface.CardFactoryInterface;
import com.galdarix.uhome.uplus.multiscreen.card.devcard.factory.DevCardFactory;
import com.galdarix.uhome.uplus.multiscreen.data.UpDeviceDataHelper;
import com.galdarix.uhome.uplus.multiscreen.data.UpDeviceRepository;
import com.galdarix.uhome.uplus.multiscreen.data.database.Persistence;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;
import com.galdarix.uhome.uplus.multiscreen.device.LogicEngineDeviceFactory;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class MultiScreenInjection {

    /**
     * Holder class: INSTANCE is built the first time getInstance touches this class, and JVM class
     * initialisation makes sure only one is created.
     */
    private static final class Singleton {
        private static final MultiScreenInjection INSTANCE = new MultiScreenInjection();
    }

    public static MultiScreenInjection getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Lets onInit run its setup once; a second initialize call only logs and returns.
     */
    private final AtomicBoolean initialized = new AtomicBoolean();
    /**
     * Kept so the prepare callback can replay setToken when credentials arrive before the manager
     * is ready.
     */
    private final AtomicReference<String> accessToken = new AtomicReference<>();
    private final AtomicReference<String> userId = new AtomicReference<>();

    private UpDeviceManager upDeviceManager;
    private UpDeviceRepository upDeviceRepository;
    private SeAsiaServer apiServer;
    private CardFactoryInterface defaultDeviceCardFactory;
    private UpDeviceFactory defaultDeviceFactory;
    private UpDeviceBroker deviceBroker;
    /**
     * Order matters: createCardList asks each factory in turn and the first non-null card wins, so
     * user factories must come before the default one.
     */
    private final List<CardFactoryInterface> cardFactoryList = new ArrayList<>();//用户注册的CardFactory列表
    /**
     * Written from the io scheduler in notifyCardListChangedOnUi as well as from callers of
     * getCardList and clearToken, hence the concurrent map.
     */
    private final Map<String, DevCard> cardMap = new ConcurrentHashMap<>();//[deviceId,DevCard]

    /**
     * Null until onInit runs; attachCardListListener creates it if a listener arrives first.
     */
    private ArrayList<CardListListener> listeners;

    private MultiScreenInjection() {

    }

    /**
     * Persistence.init runs on every call, even when onInit then returns early because setup has
     * already happened.
     */
    public static void initialize(Context context, UpDeviceFactory upDeviceFactory) {
        Persistence.init(context);
        MultiScreenInjection.getInstance().onInit(context, upDeviceFactory);
    }

    private void onInit(Context context, UpDeviceFactory upDeviceFactory) {
        if (initialized.get()) {
            Log.logger().debug("MultiScreenInjection has already been initialized." );
            return;
        }
        // The flag is set before setup starts, so if setup throws, later calls still skip it.
        initialized.set(true);
        listeners = new ArrayList<>();
        apiServer =  UpCloud.getInstance().getApiServer(SeAsiaServer.class);
        initUpDevice(context, upDeviceFactory);
    }

    private void initUpDevice(Context context, UpDeviceFactory upDeviceFactory) {
        // The uSDK is started before UpDeviceInjection and before the Wi-Fi toolkit, which is
        // built on the same uSDKManager singleton.
        uSDKManager.getSingleInstance().init(context);
        UpDeviceInjection.initialize(context);
        // Must exist before initUpDeviceManager, because appendDeviceFactory removes and
        // re-appends this default factory.
        defaultDeviceFactory = new LogicEngineDeviceFactory(UpResourceInjection.provideManager());//逻辑引擎数据适配类
        defaultDeviceCardFactory = new DevCardFactory(context);//逻辑引擎数据卡片类
        cardFactoryList.add(defaultDeviceCardFactory);//默认的放在最后
        initUpDeviceManager(context, upDeviceFactory);
    }

    private void initUpDeviceManager(Context context, UpDeviceFactory upDeviceFactory) {
        upDeviceManager = UpDeviceInjection.getInstance().getManager();
        upDeviceRepository = UpDeviceRepository.getInstance();
        upDeviceManager.setDeviceDataSource(upDeviceRepository);
        //优先用业务层传来的factory
        appendDeviceFactory(upDeviceFactory);

        // The manager's scheduler is shared with the broker built below.
        UpDeviceScheduler scheduler = upDeviceManager.getScheduler();
        uSDKDeviceManager deviceManager = uSDKDeviceManager.getSingleInstance();
        WifiDeviceToolkit wifiDeviceToolkit = new WifiDeviceToolkitImpl(context, uSDKManager.getSingleInstance(), deviceManager);
        // Sets the toolkit for the Southeast Asia area with no extra features.
        wifiDeviceToolkit.setWifiDeviceToolkitAppId(UPDeviceuSDKAreaOptions.AREA_SOUTHEAST_ASIA, UPDeviceuSDKFeatureOptions.FEATURE_NONE);

        deviceBroker = new DefaultDeviceBroker(wifiDeviceToolkit, scheduler);

        // A duplicate broker registration is only logged; setup goes on and the list listener and
        // prepare still run.
        try {
            upDeviceManager.registerDeviceBroker(deviceBroker);
        } catch (UpDeviceException.DuplicateBrokerException e) {
            e.getStackTrace();
            Log.logger().error(e.getMessage(), e);
        }
        // Attached before prepare so that list changes made during startup also reach card
        // listeners.
        attachDeviceListChanged();
        // prepare runs on the io scheduler and its result is handled on the main thread; if
        // setToken was called earlier while isReady was false, the login it skipped is run here
        // with the stored values.
        upDeviceManager.prepare()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Log.logger().debug("start UpDeviceManager: {}", result);
                    if (!TextUtils.isEmpty(accessToken.get()) && !TextUtils.isEmpty(userId.get())) {
                        setToken(accessToken.get(), userId.get());
                    }
                }, e -> {
                    Log.logger().error(e.getMessage(), e);
                });
    }

    /**
     * initialize must have run first, since the repository, API server and manager are used
     * directly. The credentials are stored before the readiness check, so a call made before
     * prepare finishes is not lost; the prepare callback replays it.
     */
    public void setToken(String token, String userId) {
        this.accessToken.set(token);
        this.userId.set(userId);
        upDeviceRepository.setUserId(userId);
        apiServer.setConfig("accessToken", token);
        if (upDeviceManager.isReady()) {
            execRemoteLogin();
        }
    }

    //config
    public void setAppId(String appId) {
        // appId, appKey and the account token only go into the API server config and are not
        // touched by clearToken.
        apiServer.setConfig("appId", appId);
    }

    public void setAppKey(String appKey) {
        apiServer.setConfig("appKey", appKey);
    }

    public void setAccountToken(String accountToken) {
        apiServer.setConfig("userCenterUserAccessToken", accountToken);
    }

    /**
     * Undoes setToken: it clears the stored credentials, blanks the accessToken and
     * userCenterUserAccessToken config entries, disconnects remote devices, destroys cached cards
     * and clears the manager's device list.
     */
    public void clearToken() {
        this.accessToken.set(null);
        this.userId.set(null);
        apiServer.setConfig("accessToken", "");
        this.apiServer.setConfig("userCenterUserAccessToken","");
        execRemoteLogout();
        clearDeviceList();
    }

    /**
     * Takes the default factory out and appends it again after the given one, so each new factory
     * is tried before the default. On the first call, from initUpDeviceManager, the default has
     * not been registered yet when it is removed.
     */
    public void appendDeviceFactory(UpDeviceFactory upDeviceFactory) {
        removeDeviceFactory(defaultDeviceFactory);//先移除默认的,再添加，保证默认的在最后
        upDeviceManager.appendDeviceFactory(upDeviceFactory);
        upDeviceManager.appendDeviceFactory(defaultDeviceFactory);
    }

    private void removeDeviceFactory(UpDeviceFactory upDeviceFactory) {
        upDeviceManager.removeDeviceFactory(upDeviceFactory);
    }

    /**
     * Example: [Default] plus X becomes [] after the removal, then [X], then [X, Default]; adding
     * X again gives [X], X is skipped as already present, and the result is [X, Default].
     */
    public synchronized void appendDevCardFactory(CardFactoryInterface cardFactory) {
        removeDevCardFactory(defaultDeviceCardFactory);//先移除默认的,再添加，保证默认的在最后
        if (!cardFactoryList.contains(cardFactory))
            cardFactoryList.add(cardFactory);
        cardFactoryList.add(defaultDeviceCardFactory);//默认的放在最后
    }

    private synchronized void removeDevCardFactory(CardFactoryInterface cardFactory) {
        cardFactoryList.remove(cardFactory);
    }


    /**
     * A listener already in the list is not added twice.
     */
    public void attachCardListListener(CardListListener cardListListener) {
        if (null == listeners)
            listeners = new ArrayList<>();
        if (!listeners.contains(cardListListener))
            listeners.add(cardListListener);
    }

    /**
     * The list passed to the callback is not used; cards are rebuilt from the manager's cached
     * list instead.
     */
    private void attachDeviceListChanged() {
        upDeviceManager.attach(new UpDeviceCenter.Listener() {
            @Override
            public void onDeviceListChange(List<UpDevice> deviceList) {
                notifyCardListChangedOnUi();
            }
        }, false);
    }

    /**
     * Builds the cards on the io scheduler and calls listeners on the main thread; an error is
     * only logged, and no listener is called.
     */
    private void notifyCardListChangedOnUi() {
        getCacheCardList().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DevCard>>() {
                    @Override
                    public void accept(List<DevCard> list) throws Exception {
                        Log.logger().debug("notifyCardListChangedOnUi" );
                        if (null != listeners)
                            for (CardListListener listener : listeners) {
                                listener.cardListChanged(list);
                            }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        Log.logger().warn("notifyCardListChangedOnUi exception." , throwable);
                    }
                });
    }

    /**
     * clearCardCache runs at call time, before anyone subscribes, so every card in the result is
     * newly made by the factories. isClearCache is passed on to the manager's updateDeviceList.
     */
    public Observable<List<DevCard>> getCardList(boolean isClearCache) {
        clearCardCache();
        return getDeviceList(isClearCache)
                .flatMap(ds -> {
                    return Observable.just(createCardList(ds));
                });
    }

    /**
     * Unlike getCardList, this keeps cached cards and only refreshes their DeviceInfo.
     */
    public Observable<List<DevCard>> getCacheCardList() {

        return getCachedDeviceList()
                .flatMap(ds -> {
                    return Observable.just(createCardList(ds));
                });
    }

    /**
     * Emits the first card whose DeviceInfo id equals DeviceId; a null id or no match completes
     * without emitting anything.
     */
    public Observable<DevCard> getCacheCardByDeviceId(String DeviceId) {
        return getCacheCardList().flatMap(cards -> {
            for (DevCard card : cards) {
                if (DeviceId != null && card.getDeviceInfo() != null && DeviceId.equals(card.getDeviceInfo().deviceId()))
                    return Observable.just(card);
            }
            return Observable.empty();
        });
    }

    /**
     * Each precondition that fails is logged and stops the login; only when the broker, the
     * manager, the token and the user id are all present are the gateway params set and remote
     * devices connected.
     */
    private void execRemoteLogin() {
        if (null == deviceBroker) {
            Log.logger().warn("deviceBroker is NULL, 无法执行远程登陆. return. " );
            return;
        }

        if (null == upDeviceManager) {
            Log.logger().warn("upDeviceManager is NULL, 无法执行远程登陆. return. " );
            return;
        }

        if (TextUtils.isEmpty(accessToken.get())) {
            Log.logger().warn("accessToken = null, 无法执行远程登陆， return. " );
            return;
        }

        if (TextUtils.isEmpty(userId.get())) {
            Log.logger().warn("userId = null, 无法执行远程登陆， return. " );
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("usdk-user-id", userId.get());
        params.put("usdk-access-token", accessToken.get());
        deviceBroker.setGatewayParams(params);
        android.util.Log.i("MultiScreenInjection", "deviceBroker = " + deviceBroker);
        upDeviceManager.connectRemoteDevices();
    }

    private void execRemoteLogout() {
        if (null == upDeviceManager) {
            Log.logger().warn("upDeviceManager is null, 无法执行远程登出， return." );
            return;
        }

        upDeviceManager.disconnectRemoteDevices();
    }

    /**
     * A null display name is compared as an empty string, so unnamed devices sort first; for
     * example "" comes before "Fridge".
     */
    private final Comparator<DeviceInfo> sortByName = (lhs, rhs) -> {
        String l = lhs.getBasic().getDisplayName();
        String r = rhs.getBasic().getDisplayName();
        if (null == l)
            l = "";
        if (null == r)
            r = "";
        return l.compareTo(r);
    };

    //device
    private Observable<List<DeviceInfo>> getDeviceList(boolean isClearCache) {
        return upDeviceManager.updateDeviceList(isClearCache)
                .map(updeviceResult -> {
                    List<DeviceInfo> deviceList = new ArrayList<>();
                    if (updeviceResult.isSuccessful()) {
                        deviceList.addAll(UpDeviceDataHelper.castDeviceList(updeviceResult.getExtraData()));
                    }
                    Collections.sort(deviceList, sortByName);//排序
                    return deviceList;
                });
    }

    /**
     * Passes a null device type id, so the lookup is made with the device id alone.
     */
    private Observable<DeviceInfo> getDeviceInfo(String deviceId) {
        return Observable.just(getCachedDevInfo(null, deviceId));
    }

    //cached device
    public Observable<List<DeviceInfo>> getCachedDeviceList() {
        // Sorts the list returned by the data helper in place, then emits it.
        List<DeviceInfo> list = getCachedDevList();
        Collections.sort(list, sortByName);
        return Observable.just(list);
    }

    private Observable<DeviceInfo> getCachedDeviceInfo(String deviceId) {
        return Observable.just(getCachedDevInfo(null, deviceId));
    }

    //deviceManage
    private Observable<com.galdarix.uhome.uplus.base.Void> clearDeviceList() {
        clearCardCache();
        if (null != upDeviceManager)
            upDeviceManager.clearDeviceList();
        return Observable.empty();
    }

    //DevCard
    //cached
    private List<DeviceInfo> getCachedDevList() {
        return UpDeviceDataHelper.castDeviceList(upDeviceManager.getDeviceList());
    }

    private DeviceInfo getCachedDevInfo(String deviceTypeId, String deviceId) {
        return UpDeviceDataHelper.castDeviceInfo(UpDeviceDataHelper.getDevice(upDeviceManager, deviceTypeId, deviceId));
    }

    /**
     * For each device, a cached card is reused after updateDeviceInfo. Otherwise the factories are
     * tried while holding the lock on this, the same monitor as the synchronized factory methods,
     * so the list cannot change mid-loop. A device no factory handles is left out of the result
     * and not cached. Example: three devices, one with a cached card, one the default factory
     * accepts and one none accepts, give two cards.
     */
    private List<DevCard> createCardList(List<DeviceInfo> deviceInfoList) {
        List<DevCard> retList = new ArrayList<>();
        for (DeviceInfo deviceInfo : deviceInfoList) {
            if (isContainCardBy(deviceInfo.deviceId())) {
                DevCard card = getDevCardBy(deviceInfo.deviceId());
                card.updateDeviceInfo(deviceInfo);
                retList.add(card);
            } else {
                DevCard card = null;
                synchronized (this) {
                    for (CardFactoryInterface cardFactoryInterface : cardFactoryList) {
                        card = cardFactoryInterface.create(deviceInfo);
                        if (null != card)
                            break;
                    }
                }

                if (card != null) {
                    retList.add(card);
                    cardMap.put(deviceInfo.deviceId(), card);
                }
            }
        }
        return retList;
    }

    /**
     * Each cached card is destroyed before the map is emptied, so no card stays attached after the
     * cache is cleared.
     */
    private void clearCardCache() {
        if (null == cardMap)
            return;

        for (Map.Entry<String, DevCard> entry : cardMap.entrySet()) {
            DevCard card = cardMap.get(entry.getKey());
            card.destoryCard();
        }
        cardMap.clear();
    }

    /**
     * Compares keys one by one with TextUtils.equals; keys of a ConcurrentHashMap are never null,
     * so a null deviceId finds nothing.
     */
    private boolean isContainCardBy(String deviceId) {
        for (Map.Entry<String, DevCard> entry : cardMap.entrySet()) {
            if (TextUtils.equals(deviceId, entry.getKey().toString()))
                return true;
        }
        return false;
    }

    private DevCard getDevCardBy(String deviceId) {
        return cardMap.get(deviceId);
    }

}
