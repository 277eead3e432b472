package com.galdarix.uhome.account.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdarix.uhome.account.api.CustomReqInfo;
import com.galdarix.uhome.account.api.HttpRequestType;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.account.model.ReqModel;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.usdk.base.message.MessageChannelTest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudStandIn;

/**
 * uAccount's custom request over HTTPS and HTTP-DNS, against a UWS route the test gives the cloud
 * stand-in: the server's "00000" is success, its other codes are failures, and a call that never
 * reaches a server is an HTTP error.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestTest {

    @BeforeClass
    public static void uwsRoute() {
        CloudStandIn.start();
        CloudStandIn.route("POST", "uws-sea\\.iotcloud\\.example", "/uds/v1/protected/dcd/auth", request ->
                CloudStandIn.Reply.json("t-1".equals(request.header("accessToken")) && request.text().contains("\"deviceId\":\"D1\"")
                        ? "{\"retCode\":\"00000\",\"retInfo\":\"ok\",\"deviceToken\":\"dt-D1\"}"
                        : "{\"retCode\":\"B00001-10001\",\"retInfo\":\"token invalid\"}"));
    }

    @Test
    public void serverVerdictReachesTheListener() throws Exception {
        BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
        send("https://uws-sea.iotcloud.example/uds/v1/protected/dcd/auth", "t-1", outcome);
        assertTrue(((String) MessageChannelTest.await(outcome)).contains("dt-D1"));

        send("https://uws-sea.iotcloud.example/uds/v1/protected/dcd/auth", "expired", outcome);
        RespCommonModel failed = (RespCommonModel) MessageChannelTest.await(outcome);
        assertEquals("B00001-10001", failed.getRetCode());
        assertEquals("token invalid", failed.getRetInfo());
    }

    @Test
    public void unreachableServerIsAnHttpError() throws Exception {
        BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
        send("https://uws-sea.iotcloud.example:9/uds/v1/protected/dcd/auth", "t-1", outcome);
        Object result = MessageChannelTest.await(outcome);
        assertEquals("http-error -10000", result);
    }

    @Test
    public void formPostAnsweredWithoutA200IsAFailure() throws Exception {
        CloudStandIn.route("POST", "uws-sea\\.iotcloud\\.example", "/uds/v1/protected/dcd/form", request ->
                new CloudStandIn.Reply(201, "application/json;charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8)));
        BlockingQueue<Object> outcome = new LinkedBlockingQueue<>();
        ReqModel req = new ReqModel();
        req.setUrl("https://uws-sea.iotcloud.example/uds/v1/protected/dcd/form");
        req.setHeaders(new HashMap<>());
        Map<String, String> form = new HashMap<>();
        form.put("deviceId", "D1");
        req.setBodysMap(form);
        req.setTimeout(5);
        uAccount.getSingleInstance().sendCustomRequestBody(RuntimeEnvironment.getApplication(), req, into(outcome));
        assertEquals("-10002", ((RespCommonModel) MessageChannelTest.await(outcome)).getRetCode());
    }

    private static void send(String url, String token, BlockingQueue<Object> outcome) {
        CustomReqInfo info = new CustomReqInfo();
        info.setUrl(url);
        info.setToken(token);
        Map<String, Object> body = new HashMap<>();
        body.put("deviceId", "D1");
        info.setBody(body);
        info.setRequestType(HttpRequestType.POST);
        info.setHttps(true);
        info.setTimeout(5);
        uAccount.getSingleInstance().sendCustomRequest(RuntimeEnvironment.getApplication(), info, into(outcome));
    }

    /** A listener that puts each outcome on the queue: the result, the failure model, or "http-error <code>". */
    private static IAccountListener<String> into(BlockingQueue<Object> outcome) {
        return new IAccountListener<String>() {
            @Override
            public void onResponseSuccess(String result) {
                outcome.add(result);
            }

            @Override
            public void onResponseFailed(RespCommonModel result) {
                outcome.add(result);
            }

            @Override
            public void onHttpError(RespCommonModel result) {
                outcome.add("http-error " + result.getRetCode());
            }
        };
    }
}
