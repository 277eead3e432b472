/*
 * Uploads a local file as a cloud resource in two network steps chained with RxJava. First, a
 * request naming the resource and its extension obtains an id and an upload URL; then the file
 * bytes are PUT to that URL through a second server's API. The typed helpers differ only in the
 * resource type and MIME category they pass to uploadResource. Both API proxies are built from the
 * shared UpCloud instance when the uploader is constructed. An HTTP failure of the PUT is returned
 * as a response value, while a rejected file or a failed apply step ends in onError.
 */
package com.galdarix.uhome.upcloud.helper;

import com.galdarix.uhome.upcloud.Log;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.openapi.UplusOpenApi;
import com.galdarix.uhome.upcloud.resourceserver.UplusResourceServer;

import io.reactivex.Observable;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * 资源提交器<br>
 */

public class UpResourceUploader {

    /**
     * 申请资源API
     */
    private UpResourceApi.ApplyResourceUrlApi applyResourceUrlApiApi =
            UpCloud.getInstance().createRetrofitApi(UplusOpenApi.class,
                    UpResourceApi.BASE_URL,
                    UpResourceApi.ApplyResourceUrlApi.class);

    /**
     * 上传资源文件API
     */
    private UpResourceApi.UploadResourceFileApi uploadResourceFileApi =
            UpCloud.getInstance().createRetrofitApi(UplusResourceServer.class,
                    UpResourceApi.BASE_URL,
                    UpResourceApi.UploadResourceFileApi.class);

    /**
     * 提交一个文本文件
     *
     * @param resourceName 资源名称（含后缀）
     * @param resourceFile 文本文件对象
     * @return 提交结果
     */
    public Observable<UploadResourceResponse> uploadTextFile(String resourceName, File resourceFile) {
        return uploadResource(resourceName, resourceFile, "text", "text");
    }

    /**
     * 提交一个图像文件
     *
     * @param resourceName 资源名称（含后缀）
     * @param resourceFile 图像文件对象
     * @return 提交结果
     */
    public Observable<UploadResourceResponse> uploadImageFile(String resourceName, File resourceFile) {
        return uploadResource(resourceName, resourceFile, "image", "image");
    }

    /**
     * 提交一个音频文件
     *
     * @param resourceName 资源名称（含后缀）
     * @param resourceFile 音频文件对象
     * @return 提交结果
     */
    public Observable<UploadResourceResponse> uploadAudioFile(String resourceName, File resourceFile) {
        return uploadResource(resourceName, resourceFile, "audio", "audio");
    }

    /**
     * 提交一个视频文件
     *
     * @param resourceName 资源名称（含后缀）
     * @param resourceFile 视频文件对象
     * @return 提交结果
     */
    public Observable<UploadResourceResponse> uploadVideoFile(String resourceName, File resourceFile) {
        return uploadResource(resourceName, resourceFile, "video", "video");
    }

    /**
     * 提交一个二进制文件
     *
     * @param resourceName 资源名称（含后缀）
     * @param resourceFile 二进制文件对象
     * @return 提交结果
     */
    public Observable<UploadResourceResponse> uploadBinaryFile(String resourceName, File resourceFile) {
        // Binary files use the type name binary but the MIME category application; this is the
        // only helper where the two values differ.
        return uploadResource(resourceName, resourceFile, "binary", "application");
    }

    /**
     * 提交一个资源文件<br>
     * 主要流程包括：
     * <ol>
     * <li>向消息管理模块申请资源信息</li>
     * <li>提交资源内容</li>
     * </ol>
     *
     * @param resourceName  资源名称（含后缀）
     * @param resourceFile  资源文件对象
     * @param resourceType  资源类型，如：text、image、audio、video、binary
     * @param resourceCMime 资源分类，如：text、image、audio、video、application
     * @return 提交结果
     */
    public Observable<UploadResourceResponse> uploadResource(String resourceName, File resourceFile, String resourceType, String resourceCMime) {
        // The directory check and request building run in map, so they happen at subscription, and
        // an exception thrown there reaches the subscriber's onError.
        return Observable.just(resourceFile)
                // 创建申请请求
                .map(file -> {
                    // 校验文件对象
                    if (file.isDirectory()) {
                        // A directory is rejected before any network request is sent.
                        throw new IllegalArgumentException("The resourceFile is a directory !");
                    }
                    String fileName = file.getName();
                    // The extension is the text after the last dot: photo.tar.gz gives gz, while a
                    // name with no dot or with a trailing dot gives an empty string.
                    String fileType = fileName.lastIndexOf('.') < 0 ? "" : fileName.substring(fileName.lastIndexOf('.') + 1);
                    // resourceName is sent as given; the extension comes from the File's own name,
                    // not from resourceName.
                    return new ApplyResourceUrlRequest(resourceName, resourceType, fileType);
                })
                // 提交申请
                .flatMap(request -> applyResourceUrlApiApi.applyResourceUrl(request))
                // 上传资源
                .flatMap(applyResourceUrlResponse -> {
                    // 校验申请应答
                    if (!applyResourceUrlResponse.isSuccess()) {
                        // 如果申请应答有错误，则就不再上传资源了，直接抛出错误
                        throw new IllegalStateException(String.format("The response from applyResourceUrl indicates an error ! retCode = %s, retInfo = %s", applyResourceUrlResponse.getRetCode(), applyResourceUrlResponse.getRetInfo()));
                    }

                    // 上传资源
                    RequestBody requestBody = RequestBody.create(MediaType.parse(resourceCMime), resourceFile);
                    // The upload target is the URL returned by the apply step; an absolute URL
                    // passed through @Url replaces the upload API's base URL.
                    return uploadResourceFileApi.uploadResourceFile(applyResourceUrlResponse.getResourceUrl(), requestBody)
                            // 输出上传应答
                            .doOnNext(uploadResponse -> dumpUploadResponse(uploadResponse))
                            // 统计上传应答
                            .map(uploadResponse -> {
                                // isSuccessful covers HTTP codes 200 to 299. Any other code, for
                                // example 403, becomes a response whose code is "403" and whose
                                // info is the HTTP message, with no id or URL.
                                if (uploadResponse.isSuccessful()) {
                                    // On success, the id and URL come from the apply reply because
                                    // the PUT reply is not parsed; the fixed code 00000 and info
                                    // SUCCESS mark the outcome.
                                    return new UploadResourceResponse("00000", "SUCCESS", applyResourceUrlResponse.getResourceId(), applyResourceUrlResponse.getResourceUrl());
                                } else {
                                    // 如果上传失败，就没有更具体的资源信息了
                                    return new UploadResourceResponse(String.valueOf(uploadResponse.code()), uploadResponse.message());
                                }
                            });
                });
    }

    /**
     * 转储上传文件的应答<br>
     *
     * @param response 上传应答，不能为null
     */
    private void dumpUploadResponse(Response<ResponseBody> response) {
        // Dump the result
        try {
            // body.string() reads the whole response body into memory for the log line.
            ResponseBody body = response.body();
            Log.logger().debug("uploadResponse = \n{}", body == null ? "null" : body.string());
        } catch (Exception e) {
            // Errors while reading or logging the body are only printed, so dumping cannot break
            // the upload chain.
            e.printStackTrace();
        }
    }
}
