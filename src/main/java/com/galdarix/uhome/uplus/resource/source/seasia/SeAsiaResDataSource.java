/*
 * Fetches resource lists from the SeAsia service and turns each reply into UpResourceInfo objects.
 * getResList sends a DeviceCondition to the device or config endpoints and any other condition to
 * the bundle endpoints, using the gray variant whenever test data is enabled. Both paths end in a
 * flatMap. It emits the parsed list on success, or an UpResourceException carrying the reply's
 * code and message on failure. The device path then fills blank item types with the requested
 * type. The Retrofit proxy is created on first use and shared by all later calls.
 */
package com.galdarix.uhome.uplus.resource.source.seasia;

import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.seasia.SeAsiaServer;
import com.galdarix.uhome.uplus.resource.UpResourceCondition;
import com.galdarix.uhome.uplus.resource.UpResourceException;
import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.source.UpResourceDataSourceBase;
import com.galdarix.uhome.uplus.resource.source.oms.UpOmsDevReqBody;
import com.galdarix.uhome.uplus.resource.source.oms.UpOmsResInfo;
import com.galdarix.uhome.uplus.resource.source.oms.UpOmsResReqBody;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SeAsiaResDataSource extends UpResourceDataSourceBase {

    /**
     * Holds the lazily created Retrofit proxy; it stays null until getSeAsiaService first runs.
     */
    private final AtomicReference<SeAsiaResApi> seAsiaDeviceApiRef = new AtomicReference<>();

    public SeAsiaResDataSource(boolean testDataEnabled) {
        super(testDataEnabled);
    }

    /**
     * Synchronized so that concurrent first calls build only one proxy; later calls return the
     * stored instance.
     */
    private synchronized SeAsiaResApi getSeAsiaService() {
        SeAsiaResApi seAsiaService = seAsiaDeviceApiRef.get();
        if (seAsiaService == null) {
            seAsiaService = UpCloud.getInstance().createRetrofitApi(SeAsiaServer.class, SeAsiaResApi.BASE_URL, SeAsiaResApi.class);
            seAsiaDeviceApiRef.set(seAsiaService);
        }
        return seAsiaService;
    }

    @Override
    public Observable<List<UpResourceInfo>> getResList(UpResourceCondition condition) {
        // A null condition is not a DeviceCondition, so it goes to the bundle path, which treats
        // null as ALL_RES.
        if (condition instanceof UpResourceCondition.DeviceCondition) {
            return searchDeviceResInfo((UpResourceCondition.DeviceCondition) condition);
        } else {
            return searchNormalResInfo(condition);
        }
    }

    private Observable<List<UpResourceInfo>> searchDeviceResInfo(UpResourceCondition.DeviceCondition deviceCondition) {
        String model = null;
        String typeId = null;
        String prodNo = null;
        String typeCode = null;
        UpResourceType resourceType = null;
        // A null condition leaves every field null, so the request asks for ALL_RES with no device
        // filters.
        if (deviceCondition != null) {
            resourceType = deviceCondition.getResourceType();
            model = deviceCondition.getModel();
            typeId = deviceCondition.getTypeId();
            prodNo = deviceCondition.getProdNo();
            typeCode = deviceCondition.getTypeCode();
        }

        // The resolved type text is sent in the body and later reused as the fallback type for
        // returned items.
        String type = (resourceType == null) ? UpResourceType.ALL_RES.getText() : resourceType.getText();

        UpOmsDevReqBody omsReqBody = new UpOmsDevReqBody(type, model, typeId, prodNo, typeCode);
        SeAsiaResApi seAsiaService = getSeAsiaService();
        Observable<SeAsiaResRespBody> observableApi;

        // Only DEVICE_CONFIG uses the config endpoints; every other type, including null, goes to
        // the resource-list endpoints.
        if (resourceType == UpResourceType.DEVICE_CONFIG) {
            observableApi = (isTestDataEnabled()) ?
                    seAsiaService.getTestDeviceCfgList(omsReqBody) :
                    seAsiaService.getDeviceCfgList(omsReqBody);
        } else {
            observableApi = (isTestDataEnabled()) ?
                    seAsiaService.getTestDeviceResList(omsReqBody) :
                    seAsiaService.getDeviceResList(omsReqBody);
        }

        // Final copy captured by the anonymous map function below.
        final String resType = type;

        return observableApi.flatMap(new Function<SeAsiaResRespBody, ObservableSource<List<UpResourceInfo>>>() {
            @Override
            public ObservableSource<List<UpResourceInfo>> apply(SeAsiaResRespBody respBody) throws Exception {
                // A failed reply becomes an error emission rather than an empty list, so
                // subscribers see the server's code and message.
                if (respBody.isSuccess()) {
                    SeAsiaResRespBody.SeAsiaResPack resPack = respBody.getData();
                    List<UpResourceInfo> resourceInfoList = parseOmsResPack(resPack);
                    return Observable.just(resourceInfoList);
                } else {
                    return Observable.error(createResourceException(respBody));
                }
            }
        }).map(new Function<List<UpResourceInfo>, List<UpResourceInfo>>() {
            @Override
            public List<UpResourceInfo> apply(List<UpResourceInfo> resourceInfoList) throws Exception {
                // Runs after parsing and edits the list in place, so items the server sent without
                // a type take the requested one, e.g. the ALL_RES text when no type was asked for.
                fixDeviceResType(resourceInfoList, resType);
                return resourceInfoList;
            }
        });
    }

    /**
     * Sets the type only on non-null items whose own type is blank. Items that already have a type
     * keep it, and a blank resType or a null list changes nothing.
     */
    private void fixDeviceResType(List<UpResourceInfo> infoList, String resType) {
        if (UpResourceHelper.isBlank(resType)) {
            return;
        }
        if (infoList != null && UpResourceHelper.isNotBlank(resType)) {
            for (UpResourceInfo info : infoList) {
                if (info != null) {
                    if (UpResourceHelper.isBlank(info.getType())) {
                        info.setType(resType);
                    }
                }
            }
        }
    }

    private Observable<List<UpResourceInfo>> searchNormalResInfo(UpResourceCondition condition) {
        // A null condition falls back to ALL_RES.
        UpResourceType resourceType = (condition == null) ? UpResourceType.ALL_RES : condition.getResourceType();
        UpOmsResReqBody omsReqBody = new UpOmsResReqBody(resourceType.getText());
        SeAsiaResApi seAsiaService = getSeAsiaService();
        Observable<SeAsiaResRespBody> observableApi;
        // Test data switches to the gray bundle endpoint; only the type text is sent.
        observableApi = (isTestDataEnabled()) ?
                seAsiaService.getTestNormalResList(omsReqBody) :
                seAsiaService.getNormalResList(omsReqBody);

        return observableApi.flatMap(new Function<SeAsiaResRespBody, ObservableSource<List<UpResourceInfo>>>() {
            @Override
            public ObservableSource<List<UpResourceInfo>> apply(SeAsiaResRespBody respBody) throws Exception {
                // Logs each reply at warn level before checking it.
                UpResourceLog.logger().warn("UpOmsResRespBody: {}", respBody);
                if (respBody.isSuccess()) {
                    SeAsiaResRespBody.SeAsiaResPack resPack = respBody.getData();
                    List<UpResourceInfo> resourceInfoList = parseOmsResPack(resPack);
                    return Observable.just(resourceInfoList);
                } else {
                    return Observable.error(createResourceException(respBody));
                }
            }
        });
    }

    /**
     * Copies the reply's return code and info into the exception emitted on failure.
     */
    private UpResourceException createResourceException(SeAsiaResRespBody respBody) {
        return new UpResourceException(respBody.getRetCode(), respBody.getRetInfo());
    }

    /**
     * A missing pack yields a null list, which parseOmsInfoList turns into an empty result.
     */
    private List<UpResourceInfo> parseOmsResPack(SeAsiaResRespBody.SeAsiaResPack resPack) {
        List<UpOmsResInfo> infoList = null;
        if (resPack != null) {
            infoList = resPack.getInfoList();
        }
        return parseOmsInfoList(infoList);
    }

    /**
     * Always returns a new mutable list, empty for null or empty input. It drops null entries, so
     * the result holds one item per non-null server entry.
     */
    private List<UpResourceInfo> parseOmsInfoList(List<UpOmsResInfo> infoList) {
        List<UpResourceInfo> resourceInfoList = new ArrayList<>();
        if (infoList != null && !infoList.isEmpty()) {
            for (UpOmsResInfo omsInfo : infoList) {
                UpResourceInfo resourceInfo = parseOmsInfo(omsInfo);
                if (resourceInfo != null) {
                    resourceInfoList.add(resourceInfo);
                }
            }
        }
        return resourceInfoList;
    }

    private UpResourceInfo parseOmsInfo(UpOmsResInfo omsInfo) {
        if (omsInfo == null) {
            return null;
        }

        // Copies fields one to one, renaming url to link, md5 to hashStr and deviceTypeIndex to
        // typeCode.
        UpResourceInfo resourceInfo = new UpResourceInfo();
        resourceInfo.setName(omsInfo.getName());
        resourceInfo.setType(omsInfo.getType());
        resourceInfo.setVersion(omsInfo.getVersion());
        resourceInfo.setLink(omsInfo.getUrl());
        resourceInfo.setHashStr(omsInfo.getMd5());

        resourceInfo.setModel(omsInfo.getModel());
        resourceInfo.setTypeId(omsInfo.getTypeId());
        resourceInfo.setProdNo(omsInfo.getProdNo());
        resourceInfo.setTypeCode(omsInfo.getDeviceTypeIndex());

        return resourceInfo;
    }

}
