package com.galdarix.uhome.uplus.resource.source.oms;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Every normal endpoint has a test twin with the same body type. Device and config endpoints take
 * UpOmsDevReqBody, the others UpOmsResReqBody.
 */
public interface UpOmsResApi {

    /**
     * The trailing slash is required so that relative paths like "bag/v1/list" resolve under this
     * path instead of replacing its last segment.
     */
    String BASE_URL = "https://resource-service.example/omsappapi/resource/";

    /**
     * 获取普通资源
     *
     * @param reqBody 请求参数
     * @return 响应
     */
    @POST("list")
    Observable<UpOmsResRespBody> getFormerResList(@Body UpOmsResReqBody reqBody); // 早期API

    /**
     * 获取普通资源
     *
     * @param reqBody 请求参数
     * @return 响应
     */
    @POST("bag/v1/list")
    Observable<UpOmsResRespBody> getNormalResList(@Body UpOmsResReqBody reqBody);

    /**
     * 获取设备相关资源
     *
     * @param reqBody 请求参数
     * @return 响应
     */
    @POST("v2/list")
    Observable<UpOmsResRespBody> getDeviceResList(@Body UpOmsDevReqBody reqBody);

    /**
     * 获取设备配置信息
     *
     * @param reqBody 请求参数
     * @return 响应
     */
    @POST("conf/list")
    Observable<UpOmsResRespBody> getDeviceCfgList(@Body UpOmsDevReqBody reqBody);

    /**
     * 获取普通资源 - 测试数据
     *
     * @param reqBody 请求参数
     * @return 响应
     */
    @POST("test/list")
    Observable<UpOmsResRespBody> getTestFormerResList(@Body UpOmsResReqBody reqBody); // 早期API

    /**
     * 获取普通资源 - 测试数据
     *
     * @param reqBody 请求参数
     * @return 响应
     */
    @POST("bag/v1/test/list")
    Observable<UpOmsResRespBody> getTestNormalResList(@Body UpOmsResReqBody reqBody);

    /**
     * 获取设备相关资源 - 测试数据
     *
     * @param reqBody 请求参数
     * @return 响应
     */
    @POST("v2/test/list")
    Observable<UpOmsResRespBody> getTestDeviceResList(@Body UpOmsDevReqBody reqBody);

    /**
     * 获取设备配置信息 - 测试数据
     *
     * @param reqBody 请求参数
     * @return 响应
     */
    @POST("conf/test/list")
    Observable<UpOmsResRespBody> getTestDeviceCfgList(@Body UpOmsDevReqBody reqBody);
}
