/*
 * Singleton that moves outgoing requests to their native senders and incoming packets to protocol
 * handling. sendRequest posts work to a dedicated HandlerThread, where each request is prepared
 * with its timeout, handled and then submitted. A send result of 0 is reported as finished, -22005
 * produces a locally built error response fed back through onReceive, and any other result throws.
 * Incoming packets are parsed into InComing items, queued, and drained by ReceiveTask into
 * ProtocolListener. Both queues are plain LinkedLists, and this object's monitor guards them
 * through the synchronized enqueue and poll methods.
 */
package com.galdarix.uhome.usdk.base.message;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.BackgroundScheduler;
import com.galdarix.library.json.JsonEncoder;
import com.galdarix.uhome.usdk.base.api.RequestCallback;
import com.galdarix.uhome.usdk.base.dispatch.RequestRegistry;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.json.InComing;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;
import com.galdarix.uhome.usdk.base.protocol.PackageReceiver;
import com.galdarix.uhome.usdk.base.protocol.ProtocolCallback;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * 模块名称:消息分发器
 */
public class MessageCommunicator implements PackageReceiver {
    private Queue<InComing> incomingQueue;
    private Queue<BasicReq> requestQueue;
    /**
     * The same sendTask and receiveTask instances are submitted on every enqueue. Each drains its
     * queue until empty, so a later submission that finds nothing returns at once.
     */
    private BackgroundScheduler singleExecutor;
    private Callable<Object> sendTask;
    private Callable<Object> receiveTask;
    private Handler handler;
    private ProtocolCallback listener;

    private MessageCommunicator() {
        incomingQueue = new LinkedList<>();
        requestQueue = new LinkedList<>();
        singleExecutor = new BackgroundScheduler();
        sendTask = new SendTask<>(this);
        receiveTask = new ReceiveTask<>(this);
        listener = new ProtocolListener();

        // Started in the constructor so the handler can be used as soon as the instance exists;
        // this class never quits the thread.
        HandlerThread handlerThread = new HandlerThread("MessageCommunication", Process.THREAD_PRIORITY_FOREGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public static MessageCommunicator getInstance() {
        return MessageCommunicatorHolder.INSTANCE;
    }

    private static class MessageCommunicatorHolder {
        private static MessageCommunicator INSTANCE = new MessageCommunicator();
    }

    public Handler getHandler() {
        return handler;
    }

    ///////////////////////////////发送请求区///////////////////////////////////////////

    public void sendRequest(BasicReq request, final int timeout, final RequestCallback listener) {
        uSDKLogger.d("send request: %s-%s  timeout is: %d", request.getClass().getSimpleName(), request, timeout);
        // Returns at once; requests are prepared and submitted on the handler thread in the order
        // they were posted.
        handler.post(() -> doSendRequest(request, timeout, listener));

    }

    private void doSendRequest(BasicReq request, final int timeout, final RequestCallback listener) {
        try {
            // The timeout is given in seconds and passed on in milliseconds: 5 becomes 5000.
            request.prepare(handler, timeout * 1000L, listener);
            request.handle();
            submitRequest(request);
        } catch (Exception e) {
            if (this.listener != null) {
                this.listener.onSendError(request);
            }

            uSDKLogger.e("sendRequest [%s] exception,Exception [%s]", request, e);
        }
    }

    public synchronized void enqueueRequest(BasicReq request) {
        // Rejects a null request or one with empty content before queueing, and throws so the
        // caller sees the failure.
        if (request == null || TextUtils.isEmpty(request.getContent())) {
            uSDKLogger.e("add request error,request is null!");
            throw new RuntimeException("request is null!");
        }

        if (singleExecutor == null) {
            uSDKLogger.e("add request error,singleExecutor is null!");
            throw new RuntimeException("singleExecutor is null!");
        }

        requestQueue.offer(request);
        uSDKLogger.d("add queue offer request " + request.getContent());
        singleExecutor.submitCallable(sendTask);
    }

    public synchronized BasicReq pollRequest() {
        return requestQueue.poll();
    }

    /**
     * 添加消息请求
     *
     * @param request 模块请求
     */
    public void submitRequest(BasicReq request) {
        if (request == null) {
            uSDKLogger.e("submit request error,request is null !");
            throw new RuntimeException("request is null");
        }

        RequestSender2 sender = request.getNativeSender();
        if (sender == null) {
            uSDKLogger.e("submit request error,sender is null !");
            throw new RuntimeException("sender is null");
        }

        uSDKLogger.d("%s sendReq <%d> ", sender.getClass().getName(), request.getSn());
        int sendRet = sender.send(request);
        uSDKLogger.d("%s sendReq <%d> ret %d", sender.getClass().getName(), request.getSn(), sendRet);
        // The send result picks the outcome: 0 means finished, -22005 gets a locally built error
        // reply, and any other value, such as -1, throws.
        if (0 == sendRet && listener != null) {
            listener.onSendFinished(request);
        }
        // 发送返回该错误码时, 自行构造一个错误响应
        else if (ERROR_JNI_SEND == sendRet && listener != null) {
            // The built reply has errNo set to the send error and sn set to the request's sn, the
            // same fields a real reply would carry.
            String errResp = buildErrorResponse(request, sendRet);
            uSDKLogger.i("submit request return error<%d>! so create resp self<%s>", sendRet, errResp);
            if (errResp != null) {
                // If no reply could be built, nothing is delivered for this request.
                onReceive(errResp);
            }
        } else {
            uSDKLogger.e("submit request error,JNI send error <%d>!", sendRet);
            throw new RuntimeException("JNI send error");
        }
    }

    private final static int ERROR_JNI_SEND = -22005;

    /**
     * Looks up the response class and protocol name for the request's class, creates the response
     * with its no-argument constructor, and encodes it as JSON keyed by the protocol name. Returns
     * null when there is no response class, the protocol name is empty, or instantiation fails.
     */
    private String buildErrorResponse(BasicReq request, int error) {
        /** 获取对应reponse类 */
        Class<? extends BasicResp> clazzResponse = ProtocolProcessor.getResponseClass(request.getClass());
        if (clazzResponse == null) {
            return null;
        }
        String strResponseProtocol = ProtocolProcessor.getProtocol((clazzResponse));

        if (TextUtils.isEmpty(strResponseProtocol)) {
            return null;
        }
        BasicResp basicResp;
        try {
            basicResp = clazzResponse.newInstance();
            basicResp.setErrNo(error);
            basicResp.setSn(request.getSn());

            JsonEncoder enncoder = new JsonEncoder();
            enncoder.put(ProtocolProcessor.getProtocol(clazzResponse), basicResp);
            return enncoder.encode();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }

    ///////////////////////////////接收数据区///////////////////////////////////////////

    @Override
    public void onReceive(String packet) {
        uSDKLogger.d("receive json = %s", packet);
        try {
            // A packet that fails to parse, or an item that fails to queue, is reported to
            // onParsePacketError and logged; items already queued from that packet are kept.
            List<InComing> incomingList = ProtocolProcessor.parser(packet);
            for (InComing inComing : incomingList) {
                enqueueIncoming(inComing);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onParsePacketError(packet);
            }
            uSDKLogger.e("receive InComing [%s] exception,Exception [%s]", packet, e);
        }
    }

    public synchronized void enqueueIncoming(InComing inComing) {
        if (inComing == null) {
            uSDKLogger.d("receive inComing error,inComing is null !");
            throw new RuntimeException("inComing is null!");
        }

        if (singleExecutor == null) {
            uSDKLogger.d("receive inComing error,singleExecutor is null!");
            throw new RuntimeException("singleExecutor is null!");
        }

        // The item is queued before the task is submitted, so the task always finds at least this
        // item unless another drain takes it first.
        incomingQueue.offer(inComing);
        uSDKLogger.d("addInComing inComing to mReceiveQueue <%s>!", inComing);
        singleExecutor.submitCallable(receiveTask);
    }

    public synchronized InComing pollIncoming() {
        return incomingQueue.poll();
    }

    /**
     * 处理接收的消息
     *
     * @param inComing 接收的消息
     */
    public void handleInComing(InComing inComing) {
        uSDKLogger.d("handlerInComing inComing <%s>!", inComing);
        if (listener != null) {
            listener.onInComing(inComing);
        }
    }

    /**
     * Delegates to RequestRegistry.clear, which wakes threads waiting on pending requests and
     * resets serial numbers to start again at 1.
     */
    public void clearRequests() {
        RequestRegistry.getInstance().clear();
    }
}
