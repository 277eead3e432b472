/*
 * Singleton front for sending requests through MessageCommunicator. The timeout is in seconds, and
 * sendWithDefaultTimeout uses 5, which the communicator turns into 5000 ms.
 */
package com.galdarix.uhome.usdk.base.message;

import com.galdarix.uhome.usdk.base.api.RequestCallback;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class RequestSender {
    private MessageCommunicator dispatcher;

    private RequestSender() {
        // Getting the communicator here creates it on first use, which also starts its
        // HandlerThread.
        dispatcher = MessageCommunicator.getInstance();
    }

    public static RequestSender getInstance() {
        return RequestSenderHolder.INSTANCE;
    }


    public void send(final BasicReq request, int timeout, final RequestCallback listener) {
        dispatcher.sendRequest(request, timeout, listener);
    }


    // 默认超时 5 秒
    public void sendWithDefaultTimeout(final BasicReq request, final RequestCallback listener) {
        send(request, 5, listener);
    }

    private static class RequestSenderHolder {
        private static RequestSender INSTANCE = new RequestSender();
    }
}
