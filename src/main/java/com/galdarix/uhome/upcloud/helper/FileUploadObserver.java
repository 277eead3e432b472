/*
 * Adapts an RxJava observer to upload callbacks: each emitted value is reported as a success, an
 * error as a failure, completion is ignored, and byte counts are turned into a whole percentage.
 */
package com.galdarix.uhome.upcloud.helper;

import io.reactivex.observers.DisposableObserver;

/**
 * 文件上传观察者<br>
 */

public abstract class FileUploadObserver<T> extends DisposableObserver<T> {
    @Override
    public void onNext(T t) {
        onUploadSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onUploadFail(e);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onUploadSuccess(T t);

    public abstract void onUploadFail(Throwable e);

    public abstract void onProgress(int progress);

    public void onProgressChange(long current, long total) {
        // Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives 51200 /
        // 2048 = 25.
        onProgress((int) (current * 100 / total));
    }
}
