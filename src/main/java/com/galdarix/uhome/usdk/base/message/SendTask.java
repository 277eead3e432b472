/*
 * Callable that drains MessageCommunicator's request queue, passing each request to submitRequest
 * until a poll returns null, and then returns null.
 */
package com.galdarix.uhome.usdk.base.message;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.json.BasicReq;

import java.util.concurrent.Callable;

/**
 * 模块名称:发送消息任务
 * <p>
 * 更多内容：发送消息调度器，不断处理发送消息队列中的消息
 */
public class SendTask<T> implements Callable<T> {
    private MessageCommunicator communicator;

    public SendTask(MessageCommunicator communicator) {
        this.communicator = communicator;
    }

    @Override
    public T call() throws Exception {
        BasicReq request;
        while (null != (request = communicator.pollRequest())) {
            try {
                // submitRequest throws for a missing sender or a failed send. The exception is
                // logged here and the request is dropped, so the rest of the queue is still sent.
                communicator.submitRequest(request);
            } catch (Exception e) {
                uSDKLogger.e("SendMsgTrigger [%s] exception,Exception [%s]", request, StringUtil.exception2String(e));
            }
        }
        return null;
    }
}
