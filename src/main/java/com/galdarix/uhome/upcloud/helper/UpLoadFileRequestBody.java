/*
 * Wraps a file-backed OkHttp request body so that each chunk written to the network passes through
 * a counting sink. That sink reports the running byte total against the body length to an optional
 * upload observer. Content type and length are delegated to the inner body, and writeTo places the
 * counting sink under a buffer before the inner body writes into it.
 */
package com.galdarix.uhome.upcloud.helper;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 文件上传请求<br>
 */

public class UpLoadFileRequestBody extends RequestBody {

    /**
     * 文件上传观察者
     */
    private FileUploadObserver<ResponseBody> fileUploadObserver;

    /**
     * 请求体
     */
    private RequestBody requestBody;

    public UpLoadFileRequestBody(String mimeType, File file, FileUploadObserver<ResponseBody> fileUploadObserver) {
        // MediaType.parse returns null for a string it cannot parse, which leaves the body without
        // a content type.
        requestBody = RequestBody.create(MediaType.parse(mimeType), file);
        this.fileUploadObserver = fileUploadObserver;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        CountingSink countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);//文件写入流
        requestBody.writeTo(bufferedSink);//包装类写入
        // Flushing pushes bytes still held in the wrapping buffer through the counting sink;
        // without it the end of the file might neither reach the real sink nor be counted.
        bufferedSink.flush();//最后完成后，一定要调用flush()
    }

    protected final class CountingSink extends ForwardingSink {

        private long bytesWritten = 0L;

        public CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);  //每次调用写入时，都需要调用父类的方法
            // A new CountingSink is created on each writeTo call, so every write starts counting
            // from zero.
            bytesWritten += byteCount;
            if (fileUploadObserver != null) {
                // contentLength() is the file size from the inner body, so the final call reports
                // current equal to total, which is 100 percent.
                fileUploadObserver.onProgressChange(bytesWritten, contentLength());
            }
        }
    }
}
