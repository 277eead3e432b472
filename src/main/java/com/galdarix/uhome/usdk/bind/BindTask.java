/*
 * Base for bind tasks that adds a process-wide lock on top of BindTask2 and wraps caller callbacks
 * so results and notifications reach them through the main thread. isBindable claims the static
 * flag and onBindStatus releases it, so a second bind started while one is running gets false from
 * isBindable. CallbackWrapper asks ConfigFacade to cancel the ongoing configuration before
 * delivering success or failure, and it posts progress and network-switch notices to the main
 * thread.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.task.MainThreadExecutor;
import com.galdarix.uhome.config.param.ConfigFacade;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.config.MainThreadCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 添加一个设备绑定任务（内存中互斥，一次只能做一个设备的绑定
 * note：主线程的回调
 */

public abstract class BindTask extends BindTask2 {
    protected static final int STATE_CONNECT_DEVICE = 1001;
    protected static final int STATE_SEND_CONFIG_INFO = 1002;
    protected static final int STATE_BIND_DEVICE = 1003;

    /**
     * Static, so one flag is shared by every task in the process rather than kept per instance.
     */
    private static AtomicBoolean bindingInProgress = new AtomicBoolean(false);

    protected BindTask(BindInfo info) {
        super(info);
    }

    /**
     * 1001 and 1002 map to CONNECT_DEVICE and SEND_CONFIG_INFO; a value with no case is logged and
     * null is returned, so callers must handle null.
     */
    protected BindProgress toBindProgress(int state) {
        switch (state){
            case STATE_CONNECT_DEVICE:
                return BindProgress.CONNECT_DEVICE;
            case STATE_SEND_CONFIG_INFO:
                return BindProgress.SEND_CONFIG_INFO;
            case 3:
                return BindProgress.BIND_DEVICE;
            default:uSDKLogger.d("getProgressInfo error state = %d",state);break;
        }
        return null;
    }

    public class CallbackWrapper<D> extends MainThreadCallback<D> implements IBindCallback<D> {
        public CallbackWrapper(IBindCallback<D> delegate) {
            super(delegate);
        }

        @Override
        public void onSuccess(D data) {
            // Cancellation is requested before the result is forwarded, so the caller's handler
            // runs after configuration has been told to stop.
            ConfigFacade.getInstance().cancelConfig();
            super.onSuccess(data);
        }

        @Override
        public void onFailure(uSDKError error) {
            ConfigFacade.getInstance().cancelConfig();
            super.onFailure(error);
        }

        @Override
        public void switchNetworkNotify() {
            // Read once into a local so the null check and the posted call use the same reference.
            ICallback callback = delegate;
            if (callback == null) {
                return;
            }

            /**
             * 回到主线程执行
             * switchNetworkNotify()方法被执行
             */
            MainThreadExecutor.getInstance().runOnMainThread(((IBindCallback) callback)::switchNetworkNotify);
        }

        @Override
        public void notifyProgress(final BindProgress bindProgress, final String uplusID, final String note) {
            ICallback callback = delegate;
            if (callback == null) {
                return;
            }

            /**
             * 回到主线程执行
             * notifyProgress方法被执行
             */
            MainThreadExecutor.getInstance().runOnMainThread(() -> invokeProgress(callback, bindProgress,uplusID,note));
        }

        /**
         * 回调通知进度 bindProgress
         * @param bindProgress
         */
        private void invokeProgress(ICallback callback,BindProgress bindProgress, String uplusID, String note) {
            ((IBindCallback)callback).notifyProgress(bindProgress,uplusID,note);
        }
    }

    @Override
    protected boolean isBindable() {
        // The parent's result is discarded and only the atomic flag decides; compareAndSet returns
        // true only for the caller that flips it from false to true.
        super.isBindable();
        return bindingInProgress.compareAndSet(false, true);
    }

    @Override
    protected void onBindStatus(int st) {
        super.onBindStatus(st);
        // Releases the lock after the parent has handled the status, so the next bind can proceed.
        bindingInProgress.set(false);
    }
}
