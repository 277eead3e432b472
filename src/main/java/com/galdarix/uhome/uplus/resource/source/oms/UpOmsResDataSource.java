/*
 * Fetches resource lists from the OMS resource service through a Retrofit API and converts each
 * response entry into an `UpResourceInfo`. `getResList` sends device conditions to the device
 * search and any other condition, including null, to the normal search. Each search builds a
 * request body and picks the test or regular endpoint from the inherited test flag. It then
 * flatMaps the response: an unsuccessful body becomes an `UpResourceException` error, and a
 * successful one is parsed entry by entry. For device results, blank types are then filled with
 * the requested type. One API instance is created lazily under a lock and shared by all searches.
 */
package com.galdarix.uhome.uplus.resource.source.oms;

import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.appserver.UplusAppServer;
import com.galdarix.uhome.uplus.resource.UpResourceCondition;
import com.galdarix.uhome.uplus.resource.UpResourceException;
import com.galdarix.uhome.uplus.resource.UpResourceHelper;
import com.galdarix.uhome.uplus.resource.UpResourceLog;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;
import com.galdarix.uhome.uplus.resource.source.UpResourceDataSourceBase;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;

public class UpOmsResDataSource extends UpResourceDataSourceBase {

    /**
     * Stays null until the first search. Read it only through `getOmsResApi`, whose lock keeps
     * creation to a single instance.
     */
    private UpOmsResApi omsResApi;

    public UpOmsResDataSource(boolean testDataEnabled) {
        super(testDataEnabled);
    }

    @Override
    public Observable<List<UpResourceInfo>> getResList(UpResourceCondition condition) {
        // A null condition fails the `instanceof` test, so it goes to the normal search, where it
        // is treated as `ALL_RES`.
        return (condition instanceof UpResourceCondition.DeviceCondition)
                ? searchDeviceResInfo((UpResourceCondition.DeviceCondition) condition)
                : searchNormalResInfo(condition);
    }

    /**
     * Works like the normal search but calls the earlier list and test/list endpoints.
     * `getResList` never calls it; only outside callers of this public method reach it.
     */
    public Observable<List<UpResourceInfo>> searchFormerResInfo(UpResourceCondition condition) {
        UpResourceType rt = (condition != null) ? condition.getResourceType() : UpResourceType.ALL_RES;
        String resType = rt.getText();
        UpOmsResReqBody reqBody = new UpOmsResReqBody(resType);
        UpOmsResApi api = getOmsResApi();
        // The test flag from the base class picks the test/list endpoint instead of list; the
        // request body is the same for both.
        Observable<UpOmsResRespBody> call = isTestDataEnabled() ?
                api.getTestFormerResList(reqBody) : api.getFormerResList(reqBody);

        return call.flatMap(new Function<UpOmsResRespBody, ObservableSource<List<UpResourceInfo>>>() {
            @Override
            public ObservableSource<List<UpResourceInfo>> apply(UpOmsResRespBody body) throws Exception {
                UpResourceLog.logger().warn("UpOmsResRespBody: {}", body);
                // A body the service marks as failed ends the stream with an error carrying the
                // service's retCode and retInfo, and no list is emitted.
                if (!body.isSuccess()) {
                    return Observable.error(createResourceException(body));
                }
                UpOmsResRespBody.UpOmsResPack resPack = body.getData();
                // A successful body with no data or no entry list still emits a list, just an
                // empty one.
                List<UpResourceInfo> infoList = parseOmsResPack(resPack);
                return Observable.just(infoList);
            }
        });
    }

    /**
     * Same flow as the earlier search but against the bag/v1 endpoints; a null condition requests
     * every resource type.
     */
    private Observable<List<UpResourceInfo>> searchNormalResInfo(UpResourceCondition condition) {
        UpResourceType rt = (condition != null) ? condition.getResourceType() : UpResourceType.ALL_RES;
        String resType = rt.getText();
        UpOmsResReqBody reqBody = new UpOmsResReqBody(resType);
        UpOmsResApi api = getOmsResApi();
        Observable<UpOmsResRespBody> call = isTestDataEnabled() ?
                api.getTestNormalResList(reqBody) : api.getNormalResList(reqBody);

        return call.flatMap(new Function<UpOmsResRespBody, ObservableSource<List<UpResourceInfo>>>() {
            @Override
            public ObservableSource<List<UpResourceInfo>> apply(UpOmsResRespBody body) throws Exception {
                UpResourceLog.logger().warn("UpOmsResRespBody: {}", body);
                if (!body.isSuccess()) {
                    return Observable.error(createResourceException(body));
                }
                UpOmsResRespBody.UpOmsResPack resPack = body.getData();
                List<UpResourceInfo> infoList = parseOmsResPack(resPack);
                return Observable.just(infoList);
            }
        });
    }

    private Observable<List<UpResourceInfo>> searchDeviceResInfo(UpResourceCondition.DeviceCondition condition) {
        // Any field the condition does not supply stays null and is passed to the request body as
        // null.
        UpResourceType rt = null;
        String model = null;
        String typeId = null;
        String prodNo = null;
        String typeIdx = null;
        if (condition != null) {
            rt = condition.getResourceType();
            model = condition.getModel();
            typeId = condition.getTypeId();
            prodNo = condition.getProdNo();
            typeIdx = condition.getTypeCode();
        }

        // 填充资源类型
        final String resType = (rt != null) ? rt.getText() : UpResourceType.ALL_RES.getText();

        UpOmsDevReqBody reqBody = new UpOmsDevReqBody(resType, model, typeId, prodNo, typeIdx);
        UpOmsResApi api = getOmsResApi();
        Observable<UpOmsResRespBody> call;
        // Only `DEVICE_CONFIG` goes to the conf list endpoints. Every other type, including a
        // condition with no type, uses the v2 list endpoints; for example, a null type is sent as
        // the `ALL_RES` text to v2/list.
        if (rt == UpResourceType.DEVICE_CONFIG) {
            call = isTestDataEnabled() ? api.getTestDeviceCfgList(reqBody) : api.getDeviceCfgList(reqBody);
        } else {
            call = isTestDataEnabled() ? api.getTestDeviceResList(reqBody) : api.getDeviceResList(reqBody);
        }

        return call.flatMap(new Function<UpOmsResRespBody, ObservableSource<List<UpResourceInfo>>>() {
            @Override
            public ObservableSource<List<UpResourceInfo>> apply(UpOmsResRespBody body) throws Exception {
                if (!body.isSuccess()) {
                    return Observable.error(createResourceException(body));
                }
                UpOmsResRespBody.UpOmsResPack resPack = body.getData();
                List<UpResourceInfo> infoList = parseOmsResPack(resPack);
                return Observable.just(infoList);
            }
        }).map(new Function<List<UpResourceInfo>, List<UpResourceInfo>>() {
            // Runs after parsing. `resType` is final so this inner class can capture it, and it is
            // already the `ALL_RES` text when the condition gave no type.
            @Override
            public List<UpResourceInfo> apply(List<UpResourceInfo> infoList) throws Exception {
                // type is null, set it manually
                fixDeviceResType(infoList, resType);
                return infoList;
            }
        });
    }

    /**
     * Synchronized so that concurrent first searches cannot each build an API. The instance is
     * created once through UpCloud with the app server class and the OMS base URL, then reused.
     */
    private synchronized UpOmsResApi getOmsResApi() {
        if (omsResApi == null) {
            omsResApi = UpCloud.getInstance().createRetrofitApi(UplusAppServer.class,
                    UpOmsResApi.BASE_URL, UpOmsResApi.class);
        }
        return omsResApi;
    }

    private UpResourceException createResourceException(UpOmsResRespBody resRespBody) {
        return new UpResourceException(resRespBody.getRetCode(), resRespBody.getRetInfo());
    }

    private List<UpResourceInfo> parseOmsResPack(UpOmsResRespBody.UpOmsResPack pack) {
        // A null pack turns into a null list, which the next step maps to an empty list.
        List<UpOmsResInfo> omsInfos = (pack != null) ? pack.getInfoList() : null;
        return parseOmsInfoList(omsInfos);
    }

    private List<UpResourceInfo> parseOmsInfoList(List<UpOmsResInfo> omsInfos) {
        List<UpResourceInfo> resList = new ArrayList<>();
        // Returns a new mutable list even when there is nothing to parse, so the result is never
        // null and `fixDeviceResType` can always iterate it.
        if (omsInfos == null || omsInfos.isEmpty()) {
            return resList;
        }
        for (UpOmsResInfo omsInfo : omsInfos) {
            UpResourceInfo resInfo = parseOmsInfo(omsInfo);
            // Null entries are dropped, so the list can be shorter than the response; for example,
            // three entries with one null give two infos.
            if (resInfo != null) {
                resList.add(resInfo);
            }
        }
        return resList;
    }

    /**
     * Copies fields one to one under different names: url becomes the link, md5 becomes the hash
     * string, and deviceTypeIndex becomes the type code.
     */
    private UpResourceInfo parseOmsInfo(UpOmsResInfo omsInfo) {
        if (omsInfo == null) {
            return null;
        }
        UpResourceInfo resInfo = new UpResourceInfo();
        resInfo.setName(omsInfo.getName());
        resInfo.setType(omsInfo.getType());
        resInfo.setVersion(omsInfo.getVersion());
        resInfo.setLink(omsInfo.getUrl());
        resInfo.setHashStr(omsInfo.getMd5());
        resInfo.setModel(omsInfo.getModel());
        resInfo.setTypeId(omsInfo.getTypeId());
        resInfo.setProdNo(omsInfo.getProdNo());
        resInfo.setTypeCode(omsInfo.getDeviceTypeIndex());
        return resInfo;
    }

    /**
     * Only fills in blank types; a type the service did send is kept even if it differs from the
     * requested one.
     */
    private void fixDeviceResType(List<UpResourceInfo> resInfos, String type) {
        if (UpResourceHelper.isBlank(type)) {
            return;
        }

        // A null list is tolerated here and left as it is.
        if ((resInfos == null) || UpResourceHelper.isBlank(type)) {
            return;
        }

        for (UpResourceInfo resInfo : resInfos) {
            if (resInfo == null) {
                continue;
            }
            // For example, a device config query that returns an entry with a blank type gives
            // that entry the `DEVICE_CONFIG` text.
            if (UpResourceHelper.isBlank(resInfo.getType())) {
                // 有的设备资源没有type，则在此处填充
                resInfo.setType(type);
            }
        }
    }
}
