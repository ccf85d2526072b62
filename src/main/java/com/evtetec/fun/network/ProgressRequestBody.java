/*
 * Request body that copies a file to OkHttp's sink in 2048-byte chunks. After each chunk it queues
 * a progress callback on a main-looper Handler, then one finish or error callback. contentLength
 * and the progress total both come from file.length(). With no listener, the Handler gets no posts
 * at all.
 */
package com.evtetec.fun.network;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Streams a file as a request body and reports how much of it was written. The callbacks run on
 * the main thread.
 */
public class ProgressRequestBody extends RequestBody {

    private static final int DEFAULT_BUFFER_SIZE = 2048;

    private final File file;
    private final UploadCallbacks listener;
    /**
     * Bound to the main looper, so the callbacks run on the UI thread whatever thread OkHttp
     * writes on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }

    public ProgressRequestBody(final File file, final UploadCallbacks listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The file length is read once, before the loop, and every percentage is computed against
        // it.
        final long fileLength = file.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        FileInputStream in = new FileInputStream(file);
        long uploaded = 0;
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                sink.write(buffer, 0, read);
                // Posts are queued in write order and report bytes handed to the sink, not bytes
                // acknowledged by the server. Example: a 5000-byte file reports 40, 81, then 100.
                post(new ProgressUpdater(uploaded, fileLength));
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish();
                }
            });
        } catch (IOException e) {
            // The error callback is queued first, then the exception is rethrown so OkHttp fails
            // the call as well.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError();
                }
            });
            throw e;
        } finally {
            // In the finally block, so the stream closes on success and on failure.
            in.close();
        }
    }

    private void post(Runnable runnable) {
        if (listener != null) {
            handler.post(runnable);
        }
    }

    private class ProgressUpdater implements Runnable {
        private final long uploaded;
        private final long total;

        ProgressUpdater(long uploaded, long total) {
            this.uploaded = uploaded;
            this.total = total;
        }

        @Override
        public void run() {
            // A zero total reports 100 instead of dividing by zero.
            listener.onProgressUpdate(total > 0 ? (int) (100 * uploaded / total) : 100);
        }
    }
}
