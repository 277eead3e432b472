package com.zalteno.library.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

/**
 * Bridges an asynchronous Callback to a ResponseCallback, delivering through HttpClient on the
 * main thread.
 */
class HttpClient$1
        implements Callback
{
    ResponseCallback callback;
    HttpClient httpClient;

    @Override
    public void onFailure(Call arg0, IOException e)
    {
        httpClient.deliverError(null, e,callback);
    }

    @Override
    public void onResponse(Call call, Response httpResponse)
    {
        // Cancellation is checked before the status code. Any exception from parseResponse is
        // delivered as a failure with the response attached.
        try {
            if(call.isCanceled())
            {
                Exception e = new Exception("request canceled");
                httpClient.deliverError(httpResponse, e,callback);
                return;
            }
            //数据是否请求成功
            if(!httpResponse.isSuccessful()) {
                int errorCode = httpResponse.code();
                Exception e = new Exception("request failed,error code is " + errorCode);
                httpClient.deliverError(httpResponse, e,callback);
                return;
            }
            // Without a callback the response is neither parsed nor delivered.
            if(callback!=null){
                Object obj = callback.parseResponse(httpResponse);
                httpClient.deliverResult(httpResponse, obj,callback);
            }
        }catch(Exception e){
            httpClient.deliverError(httpResponse, e,callback);
        }finally
        {
            // The body is closed on every path. parseResponse must read all it needs before
            // returning, because delivery happens later on the main thread.
            if(httpResponse.body()!=null){
                httpResponse.body().close();
            }
        }
    }
}
