/*
 * Wraps a file path in a lazily filled multipart body, posts it through a BaseRequest, and relays
 * every callback through a main-looper Handler so the listener can touch views. The bytes are
 * loaded once and cached inside the body, so measuring the length and writing the body share one
 * read. Listener calls are posted rather than made directly, so they run in the order they were
 * posted on the main queue.
 */
package com.ralmetor.base.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralmetor.base.http.BaseRequest;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Sends a file as a multipart POST (field "file"). The UploadListener hears, on the main thread,
 * onStart, onProgress while the body is written, then onSuccess with the path the server answers
 * in "data" or onFailure with a message, and last onFinish.
 */
public class Upload {

    /**
     * Sends the file's own bytes, without re-encoding.
     */
    public static void uploadByPath(String url, String path, UploadListener listener) {
        uploadByPath(false, url, path, listener);
    }

    /**
     * compress: true sends the picture re-encoded as a JPEG (quality 80, no side over 2048 px)
     * instead of the file's own bytes.
     */
    public static void uploadByPath(final boolean compress, String url, final String path,
            final UploadListener listener) {
        // Bound to the main looper, so every later post, from any thread, runs on the UI thread in
        // posting order. onStart is posted before execute, so it comes before any other callback.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The bytes are read on okhttp's thread, when the body is first measured.
        final RequestBody file = new RequestBody() {
            private byte[] bytes;

            @Override
            public MediaType contentType() {
                // Declared as image/jpeg whatever compress is and whatever the file's real type.
                return MediaType.parse("image/jpeg");
            }

            @Override
            public long contentLength() throws IOException {
                // Triggers the single read, so a read error is thrown from here before anything is
                // written.
                return bytes().length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final byte[] all = bytes();
                // Writes in 8192-byte slices and posts progress after each one: a 20000-byte body
                // reports 8192, 16384 and then 20000, each out of 20000.
                for (int written = 0; written < all.length; ) {
                    int count = Math.min(8192, all.length - written);
                    sink.write(all, written, count);
                    written += count;
                    // Copied into a final local because the Runnable runs later, while written
                    // keeps changing.
                    final long done = written;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(done, all.length);
                        }
                    });
                }
            }

            // Caches the array, so contentLength, writeTo and any repeated write reuse one read
            // instead of reading the file again.
            private byte[] bytes() throws IOException {
                if (bytes == null) {
                    bytes = read(path, compress);
                }
                return bytes;
            }
        };
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        // The instance initializer runs after BaseRequest's constructor, so builder already exists
        // when the multipart body is attached.
        new BaseRequest(url) {
            {
                builder.post(new MultipartBuilder().type(MultipartBuilder.FORM)
                        .addFormDataPart("file", new File(path).getName(), file).build());
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // Passing null data sends finish down the onFailure path, with the exception
                // message after the prefix.
                finish(null, "上传失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                String data = null;
                String error = "上传失败";
                try {
                    // Any exception while reading or parsing the body lands in the catch below and
                    // becomes the failure message.
                    JSONObject json = JSON.parseObject(response.body().string());
                    // Success needs result true and a non-null data. If result is true but data is
                    // missing, the listener still gets onFailure, with the default message.
                    if (json.getBooleanValue("result")) {
                        data = json.getString("data");
                    } else if (json.getString("msg") != null) {
                        error = json.getString("msg");
                    }
                } catch (Exception e) {
                    error = "上传失败：" + e.getMessage();
                }
                finish(data, error);
            }

            // A single post runs the outcome callback and then onFinish, so each call of finish
            // gives exactly one of onSuccess or onFailure, followed by onFinish.
            private void finish(final String data, final String error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            listener.onSuccess(data);
                        } else {
                            listener.onFailure(error);
                        }
                        listener.onFinish();
                    }
                });
            }
        }.execute();
    }

    /**
     * Holds the whole payload in memory either way. The okio source, or the decoded bitmap, is
     * released before returning.
     */
    private static byte[] read(String path, boolean compress) throws IOException {
        if (!compress) {
            BufferedSource source = Okio.buffer(Okio.source(new File(path)));
            try {
                return source.readByteArray();
            } finally {
                source.close();
            }
        }
        Bitmap bitmap = BitmapUtils.getBitmapFromPath(path);
        // getBitmapFromPath answers null for an undecodable file. Turning that into an IOException
        // makes the upload fail instead of sending an empty body.
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // Recycled right after encoding, since only the bytes are needed.
        bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * Upload events; each does nothing until overridden.
     */
    public static class UploadListener {
        public void onStart() {
        }

        /**
         * written grows by at most 8192 per call. total is the array length, which with compress
         * is the re-encoded size, not the file size.
         */
        public void onProgress(long written, long total) {
        }

        public void onFinish() {
        }

        public void onFailure(String message) {
        }

        public void onSuccess(String path) {
        }
    }
}
