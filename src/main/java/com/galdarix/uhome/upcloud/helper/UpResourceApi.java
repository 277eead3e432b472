package com.galdarix.uhome.upcloud.helper;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * 资源相关基本服务<br>
 */

public interface UpResourceApi {

    /**
     * 服务器地址
     */
    String BASE_URL = "https://uhome.haier.net:7343/serviceAgent/rest/resources/";

    /**
     * 申请资源相关操作<br>
     */
    public interface ApplyResourceUrlApi {

        /**
         * 向消息管理模块申请资源信息
         *
         * @param request 申请请求
         * @return 申请回复
         */
        @POST("assignUri")
        Observable<ApplyResourceUrlResponse> applyResourceUrl(@Body ApplyResourceUrlRequest request);
    }

    /**
     * 上传资源相关操作
     */
    public interface UploadResourceFileApi {

        /**
         * 提交资源内容（一个资源文件）<br>
         *
         * @param resourceUrl 填写消息管理模块返回的资源URI信息
         * @param body        资源内容
         * @return Retrofit的调用（需要通过观察者获取应答）
         */
        @PUT
        Observable<Response<ResponseBody>> uploadResourceFile(@Url String resourceUrl, @Body RequestBody body);
    }
}
