/*
 * Declares the Retrofit calls to the SeAsia resource service. Each call is a POST that sends its
 * request object as the body and returns one SeAsiaResRespBody on an RxJava Observable. The four
 * device calls take a UpOmsDevReqBody and the two bundle calls take a UpOmsResReqBody.
 */
package com.galdarix.uhome.uplus.resource.source.seasia;

import com.galdarix.uhome.uplus.resource.source.oms.UpOmsDevReqBody;
import com.galdarix.uhome.uplus.resource.source.oms.UpOmsResReqBody;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SeAsiaResApi {

    String BASE_URL = " https://sea-resources.example/resources/";

    @POST("v1/list")
    Observable<SeAsiaResRespBody> getDeviceResList(@Body UpOmsDevReqBody devReqBody);

    @POST("v1/conf/list")
    Observable<SeAsiaResRespBody> getDeviceCfgList(@Body UpOmsDevReqBody devReqBody);

    /**
     * Each gray path is the test counterpart of a plain path.
     */
    @POST("v1/gray/list")
    Observable<SeAsiaResRespBody> getTestDeviceResList(@Body UpOmsDevReqBody devReqBody);

    @POST("v1/gray/conf/list")
    Observable<SeAsiaResRespBody> getTestDeviceCfgList(@Body UpOmsDevReqBody devReqBody);

    @POST("v1/bundle/list")
    Observable<SeAsiaResRespBody> getNormalResList(@Body UpOmsResReqBody omsResReqBody);

    @POST("v1/gray/bundle/list")
    Observable<SeAsiaResRespBody> getTestNormalResList(@Body UpOmsResReqBody omsResReqBody);

}
