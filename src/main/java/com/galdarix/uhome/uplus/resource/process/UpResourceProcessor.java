package com.galdarix.uhome.uplus.resource.process;

import com.galdarix.uhome.uplus.resource.UpResourceListener;
import com.galdarix.uhome.uplus.resource.UpResourcePrompter;
import com.galdarix.uhome.uplus.resource.UpResourceResult;
import com.galdarix.uhome.uplus.resource.UpResourceTask;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

public interface UpResourceProcessor {

    /**
     * Values of 10 and above are terminal. isFinished in UpResourceProcessorBase relies on every
     * finished state being at least STATE_SUCCESS, and every other state being below it.
     */
    int STATE_CREATE = 0;
    int STATE_WAITING = 1;
    int STATE_RUNNING = 2;
    int STATE_SUCCESS = 10;
    int STATE_FAILURE = 11;
    int STATE_CANCEL = 12;
    int STATE_TIMEOUT = 13;

    /**
     * 获取处理器名称
     * @return 处理器名称
     */
    String name();

    /**
     * 处理任务
     * @param task   要处理的任务
     * @param prompter 提示器
     * @param listener 回调监听
     * @return 处理结果
     */
    UpResourceResult<UpResourceInfo> process(UpResourceTask task, UpResourcePrompter prompter, UpResourceListener listener);

    /**
     * 取消处理过程
     * @return true 取消成功; false 取消失败
     */
    boolean cancel();

    /**
     * 恢复暂停的任务
     */
    void resume();

    /**
     * 回收处理器组件的数据
     */
    void recycle();
}
