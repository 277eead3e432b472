/*
 * Serves device lists to the device layer from a cloud HTTP API, with a per-user JSON copy in the
 * local SQLite store as a fallback cache. A network fetch first checks the response status, then
 * writes the whole response JSON under the current userId. It then maps each cloud record into a
 * DeviceInfo assembled from base info, DeviceBasic and DeviceProduct parts. A cache read parses
 * the stored JSON back through the same mapping. setUserId must be called before fetching, since
 * both the write and the read are keyed by that id.
 */
package com.galdarix.uhome.uplus.multiscreen.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.seasia.SeAsiaServer;
import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.data.source.UpDeviceDataSource;
import com.galdarix.uhome.updevice.entity.UpDeviceInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceHelper;
import com.galdarix.uhome.updevice.toolkit.usdk.WifiDeviceType;
import com.galdarix.uhome.uplus.multiscreen.data.database.Persistence;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceBasic;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceInfo;
import com.galdarix.uhome.uplus.multiscreen.data.model.DeviceProduct;
import com.galdarix.uhome.uplus.multiscreen.data.remote.GetDeviceListResponse;
import com.galdarix.uhome.uplus.multiscreen.data.remote.UpDeviceInfoService;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 提供网络获取设备数据和本地数据操作.
 */
public class UpDeviceRepository implements UpDeviceDataSource {

    /**
     * Created lazily by getInstance; the class-level lock on that method keeps a single instance
     * across threads.
     */
    private static UpDeviceRepository instance = null;

    private GsonBuilder builder = new GsonBuilder();
    /**
     * One Gson instance serialises responses for the cache and parses them back, so both
     * directions use the same field mapping.
     */
    private Gson gson = builder.create();

    private UpDeviceInfoService service;
    private Persistence persistence;
    private String userId;

    private UpDeviceRepository() {
        service = getService();
        // Persistence must be initialised with a context before this first getInstance, because
        // its constructor passes that context to SQLiteOpenHelper.
        persistence = Persistence.getInstance();
    }

    /**
     * 获取单例实例.
     */
    public static synchronized UpDeviceRepository getInstance() {
        if (instance == null) {
            instance = new UpDeviceRepository();
        }
        return instance;
    }

    /**
     * 获取 HTTP 请求.
     */
    private synchronized UpDeviceInfoService getService() {
        if (service == null) {
            // Builds the Retrofit interface once through UpCloud, and later calls return the
            // cached field. The constructor calls this, so service is set before any request is
            // made.
            service = UpCloud.getInstance().createRetrofitApi(
                    SeAsiaServer.class,
                    "https://device-cloud.example",
                    UpDeviceInfoService.class
            );
        }
        return service;
    }

    //----------------------------------------------------------------
    // 设备列表相关请求
    //----------------------------------------------------------------
    @Override
    public Observable<UpDeviceResult<List<UpDeviceInfo>>> getDeviceList(boolean refreshCache) {
        return requestDevList(refreshCache);
    }

    @Override
    public Observable<UpDeviceResult<UpDeviceInfo>> getDeviceInfo(String protocol, final String deviceId) {
        // Always goes to the network, then searches the fresh list in order. The first info whose
        // deviceId equals the argument wins, and a miss reaches subscribers as onError rather than
        // as a null result.
        return requestDevList(true).map(new Function<UpDeviceResult<List<UpDeviceInfo>>, UpDeviceResult<UpDeviceInfo>>() {
            @Override
            public UpDeviceResult<UpDeviceInfo> apply(UpDeviceResult<List<UpDeviceInfo>> result) throws Exception {
                List<UpDeviceInfo> listData = result.getExtraData();
                for (UpDeviceInfo each : listData) {
                    if (deviceId.equals(each.deviceId())) {
                        return new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, each);
                    }
                }
                throw new Exception("not found device by deviceId:" + deviceId);
            }
        });
    }

    /**
     * Set this before fetching. With an empty id the network list is still returned but not
     * cached, and cache reads give an empty list.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * 请求设备列表，参数表示是否走网络
     */
    private Observable<UpDeviceResult<List<UpDeviceInfo>>> requestDevList(boolean refreshLocal) {
        // true fetches from the server and updates the cache. false reads the cache when this
        // method is called, not on subscription, and wraps the result in Observable.just.
        if (refreshLocal) {
            return requestDevList().map(new Function<GetDeviceListResponse, UpDeviceResult<List<UpDeviceInfo>>>() {
                @Override
                public UpDeviceResult<List<UpDeviceInfo>> apply(GetDeviceListResponse response) throws Exception {
                    // The full response, not just the mapped list, is stored, so
                    // getDeviceListFromDB can rebuild it with the same createDeviceList code.
                    String devListStr = gson.toJson(response, GetDeviceListResponse.class);
                    persistence.insertDeviceListToDB(userId, devListStr);
                    List<GetDeviceListResponse.Device> list = response.getData().getDeviceInfos();
                    List<UpDeviceInfo> deviceInfoList = createDeviceList(list);
                    return new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, deviceInfoList);
                }
            });
        } else {
            return Observable.just(getDeviceListFromDB());
        }
    }

    /**
     * 从本地数据库获取设备列表.
     */
    private UpDeviceResult<List<UpDeviceInfo>> getDeviceListFromDB() {
        List<UpDeviceInfo> list = new ArrayList<>();
        // Persistence returns an empty string when nothing is stored for this user.
        String devListStr = persistence.getDeviceListFromDB(userId);
        GetDeviceListResponse resp = gson.fromJson(devListStr, GetDeviceListResponse.class);
        // A null parse result leaves the list empty. Either way the result code is SUCCESS, so
        // callers cannot tell an empty cache from an account with no devices.
        if (resp != null) {
            list.addAll(createDeviceList(resp.getData().getDeviceInfos()));
        }
        return new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, list);
    }

    /**
     * 从服务器上获取设备列表
     */
    private Observable<GetDeviceListResponse> requestDevList() {
        return service.getDeviceList().map(new Function<GetDeviceListResponse, GetDeviceListResponse>() {
            @Override
            public GetDeviceListResponse apply(GetDeviceListResponse response) throws Exception {
                // An HTTP success that carries a failing business status becomes a
                // DataSourceException with the server's code and message, which the Observable
                // delivers as an error.
                if (!response.isSuccess()) {
                    throw new DataSourceException(response.getRetCode(), response.getRetInfo());
                }
                return response;
            }
        });
    }

    /**
     * 转换为UpDeviceInfo列表
     *
     * @param deviceInfos 设备列表
     * @return List<UpDeviceInfo>
     */
    private List<UpDeviceInfo> createDeviceList(List<GetDeviceListResponse.Device> deviceInfos) {
        // Null entries and entries without a deviceId are skipped, so the result can be shorter
        // than the input.
        List<UpDeviceInfo> deviceList = new ArrayList<>(deviceInfos.size());
        for (GetDeviceListResponse.Device each : deviceInfos) {
            if (each == null) {
                continue;
            }
            DeviceInfo deviceInfo = createDeviceInfoForGetList(each);
            if (deviceInfo == null) {
                continue;
            }
            deviceList.add(deviceInfo);
        }
        return deviceList;
    }

    /**
     * 创建一个完整的UpDeviceInfo对象
     * <p>
     * DeviceBaseInfo + DeviceBasic + DeviceProduct
     *
     * @param deviceJson 设备信息
     * @return UpDeviceInfo
     */
    private DeviceInfo createDeviceInfoForGetList(GetDeviceListResponse.Device deviceJson) {
        String deviceId = deviceJson.getBaseInfo().getDeviceId();
        // A record without a deviceId cannot be found by id lookups, so it is dropped instead of
        // producing a half-filled info.
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }

        // Every cloud record gets the same fixed protocol literal, the one UpDeviceDataHelper
        // prefers when no protocol is given.
        DeviceBaseInfo baseInfo = new DeviceBaseInfo("haier-usdk", deviceId);
        baseInfo.setTypeId(deviceJson.getBaseInfo().getWifiType());
        baseInfo.setModel(deviceJson.getExtendedInfo().getModel());
        baseInfo.setProdNo(deviceJson.getExtendedInfo().getProdNo());
        baseInfo.setTypeCode(deviceJson.getBaseInfo().getDeviceType());
        // The type name is derived in steps: the main type code is parsed from the wifi type id,
        // turned into a string, mapped to a WifiDeviceType, and that type's name is taken.
        baseInfo.setTypeName(WifiDeviceType
                .from(String.valueOf(WifiDeviceHelper.parseMainTypeCodeFromTypeId(deviceJson.getBaseInfo().getWifiType())))
                .getTypeName());
        DeviceInfo deviceInfo = new DeviceInfo(baseInfo);

        DeviceBasic deviceBasic = createDeviceBasicForGetList(deviceJson);
        DeviceProduct deviceBusiness = createDeviceBusinessForGetList(deviceJson);
        deviceInfo.setBasic(deviceBasic);
        deviceInfo.setProduct(deviceBusiness);

        return deviceInfo;
    }

    private DeviceBasic createDeviceBasicForGetList(GetDeviceListResponse.Device deviceJson) {
        DeviceBasic deviceBasic = new DeviceBasic();

        deviceBasic.setDisplayName(deviceJson.getBaseInfo().getDeviceName());
        deviceBasic.setPosition(deviceJson.getExtendedInfo().getRoom());
        deviceBasic.setOnline(deviceJson.getBaseInfo().isOnline());
        deviceBasic.setApptypeName(deviceJson.getExtendedInfo().getAppTypeName());

        return deviceBasic;
    }

    private DeviceProduct createDeviceBusinessForGetList(GetDeviceListResponse.Device deviceJson) {
        DeviceProduct deviceBusiness = new DeviceProduct();

        deviceBusiness.setBrand(deviceJson.getExtendedInfo().getBrand());
        deviceBusiness.setModel(deviceJson.getExtendedInfo().getModel());
        // Category and device type both take the app type name, so the two always hold the same
        // value.
        deviceBusiness.setCategory(deviceJson.getExtendedInfo().getAppTypeName());
        deviceBusiness.setDeviceType(deviceJson.getExtendedInfo().getAppTypeName());
        deviceBusiness.setProductNo(deviceJson.getExtendedInfo().getProdNo());
        deviceBusiness.setImageAddr1(deviceJson.getExtendedInfo().getImageAddr1());
        deviceBusiness.setBindType(deviceJson.getExtendedInfo().getBindType());
        return deviceBusiness;
    }

    private <Body> Body makeCall(Call<Body> call) throws IOException {
        Response<Body> response = call.execute();
        if (response.isSuccessful()) {
            return response.body();
        }
        return null;
    }
}
