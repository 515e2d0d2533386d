/*
 * Wraps three HTTP operations behind static methods. GET and file download use a custom HttpClient
 * started from a worker thread and post every result back through one Handler. POST goes through a
 * shared Volley request queue instead. The download streams the body into a file in 4096-byte
 * chunks and reports byte progress before it posts success. DownloadService uses this download
 * path to fetch update packages.
 */
package com.iflytek.core.utils;

import android.os.Handler;

import com.iflytek.core.utils.net.HttpClient;
import com.iflytek.core.utils.net.Request;
import com.iflytek.core.utils.net.Response;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.iflytek.core.volley.SingleRequestQueen;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * HTTP工具类，简单封装网络请求
 */
public final class HttpUtils {
    public static final String TAG = HttpUtils.class.getSimpleName();

    private static final HttpUtils sInstance = new HttpUtils();

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that first
     * loads this class; all GET and download callbacks run on that thread.
     */
    private Handler handler = new Handler();

    public interface IHttpResponse {
        void onResponse(String response);

        void onFailure(Exception e);
    }

    public interface IHttpDownload {
        void onSuccess(File file);

        void onFailure(Exception e);

        void onProgress(int max, int progress);
    }

    private void httpGetRequest(final String url, final IHttpResponse httpResponse) {
        // The request starts from a worker thread; the body is read inside the client callback,
        // and only the finished string is posted to the handler.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = new HttpClient();
                Request request = new Request.Builder().url(url).method("GET").build();
                httpClient.setRequest(request);
                httpClient.requestAsync(new HttpClient.ICallback() {
                    @Override
                    public void onFailure(final Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                httpResponse.onFailure(e);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        StringBuffer sb = new StringBuffer();   // 线程安全
                        BufferedReader br = new BufferedReader(new InputStreamReader(
                                response.getInputStream()));
                        String line;
                        while ((line = br.readLine()) != null) {
                            // Every line, the last included, gets a newline, so a nonempty body
                            // always ends with one and an empty body gives an empty string.
                            line += "\n";
                            sb.append(line);
                        }

                        final String result = sb.toString();
                        br.close(); // 必须关闭流

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                httpResponse.onResponse(result);
                            }
                        });
                    }
                });
            }
        });
    }

    private void httpDownloadFile(final String url, final File file, final IHttpDownload httpDownload) {
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                final HttpClient httpClient = new HttpClient();
                Request request = new Request.Builder().url(url).method("GET").build();
                httpClient.setRequest(request);
                httpClient.requestAsync(new HttpClient.ICallback() {
                    @Override
                    public void onFailure(final Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                httpDownload.onFailure(e);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // Deletes any earlier file first; if the file cannot be recreated, the
                        // IOException is thrown out of the callback rather than posted to
                        // onFailure.
                        if (FileUtils.createFileByDeleteOldFile(file) == false) {
                            throw new IOException();
                        }

                        byte[] buffer = new byte[4096];
                        int length = 0;
                        BufferedInputStream in = new BufferedInputStream(response.getInputStream());
                        FileOutputStream fos = new FileOutputStream(file);
                        // Passed to onProgress unchanged as the maximum.
                        final int totalSize = response.getContentLength();
                        int currentSize = 0;
                        int oldProgress = 0;
                        // Both streams are closed in finally, so a failed read or write releases
                        // them before the failure is reported.
                        try {
                            while ((length = in.read(buffer)) != -1) {
                                fos.write(buffer, 0, length);
                                // Holds the count before this chunk is added, so with full
                                // 4096-byte reads the first chunk posts nothing, the second posts
                                // 4096 and the third 8192; the bytes of the last chunk never
                                // appear in a progress report.
                                final int progress = currentSize;
                                currentSize += length;
                                // Posts only when the count has changed, so a zero-length read
                                // does not repeat a report.
                                if (oldProgress != progress) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            httpDownload.onProgress(totalSize, progress);
                                        }
                                    });
                                    oldProgress = progress;
                                }
                            }
                        } finally {
                            fos.close();
                            in.close();
                        }

                        // Posted after both streams are closed, so the file is complete when
                        // onSuccess runs.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                httpDownload.onSuccess(file);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 发送http请求,可以向服务器传简单的参数
     */
    public static void httpPost(final String url, final Map<String, String> params, final IHttpResponse httpResponse) {
        // Uses the shared queue from the application context; Volley delivers these listener
        // callbacks on the main thread by default, not through this class's handler.
        RequestQueue requestQueue = SingleRequestQueen.getInstance(ApplicationUtils.getContext()).getRequestQueue();

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                httpResponse.onResponse(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                httpResponse.onFailure(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body.
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    public static void httpGet(final String url, final IHttpResponse httpResponse) {
        sInstance.httpGetRequest(url, httpResponse);
    }

    public static void httpDownload(final String url, final File file, final IHttpDownload httpDownload) {
        sInstance.httpDownloadFile(url, file, httpDownload);
    }
}
