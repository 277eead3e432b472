/*
 * Singleton that assigns serial numbers and tracks in-flight requests by them. register
 * initializes a request and stores it under its sn, and removeRequest hands a request out once.
 * clear wakes threads waiting on pending requests, empties the map and resets the counter.
 */
package com.galdarix.uhome.usdk.base.dispatch;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.json.BasicReq;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 模块名称:请求注册器
 */
public class RequestRegistry {
    private ConcurrentHashMap<Integer, BasicReq> pendingRequests;
    private AtomicInteger snCounter;

    private RequestRegistry() {
        pendingRequests = new ConcurrentHashMap<>();
        snCounter = new AtomicInteger(0);
    }

    public static RequestRegistry getInstance() {
        return RequestRegistryHolder.INSTANCE;
    }

    private static class RequestRegistryHolder {
        public static final RequestRegistry INSTANCE = new RequestRegistry();
    }

    public void register(BasicReq request) {
        // init runs before getSn is read, so the map key is whatever sn the request holds after
        // init; a second request with the same sn replaces the first.
        request.init();
        pendingRequests.put(request.getSn(), request);
    }

    public BasicReq removeRequest(int sn) {
        // Returns null for an unknown sn or one already removed, so only the first caller to
        // remove a given sn receives the request.
        BasicReq request = pendingRequests.remove(sn);
        if (request == null) {
            uSDKLogger.i("request <" + sn + "> already handled,so give up this request");
            return null;
        }
        return request;
    }

    public void clear() {
        for (BasicReq req : pendingRequests.values()) {
            // notifyAll needs the request's monitor; it wakes any thread waiting on that request
            // object.
            synchronized (req) {
                req.notifyAll();
            }
        }
        pendingRequests.clear();
        // After a reset the next nextSn call returns 1 again.
        snCounter.set(0);
    }

    /**
     * 获取序列号
     *
     * @return 序列号
     */
    public int nextSn() {
        int prev;
        int next;
        do {
            prev = snCounter.get();
            // Wraps to 1 rather than overflowing, so results stay in 1..Integer.MAX_VALUE: with
            // the counter at 2147483647 the call returns 1. The compareAndSet loop retries if
            // another thread moved the counter in between.
            next = prev == Integer.MAX_VALUE ? 1 : prev + 1;
        } while (!snCounter.compareAndSet(prev, next));
        return next;
    }
}
