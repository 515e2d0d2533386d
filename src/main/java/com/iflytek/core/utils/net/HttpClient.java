/*
 * Runs one HTTP request described by a Request and reports through ICallback. setRequest must be
 * called before requestAsync, which opens the connection, fills a Response and hands it to the
 * callback.
 */
package com.iflytek.core.utils.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 基于HttpURLConnection的请求，在调用线程上执行
 */
public class HttpClient {

    public interface ICallback {
        void onFailure(Exception e);

        void onResponse(Response response) throws IOException;
    }

    private Request request;

    public void setRequest(Request request) {
        this.request = request;
    }

    /**
     * 连接失败、错误响应码（getInputStream抛出）和onResponse抛出的IOException都交给onFailure
     */
    public void requestAsync(ICallback callback) {
        // A null request or URL throws inside the try, so that case also reaches onFailure.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(request.getMethod());
            // Connecting and reading each wait at most 15000 ms, 15 seconds, before failing with a
            // timeout.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            Response response = new Response();
            response.responseCode = connection.getResponseCode();
            response.contentLength = connection.getContentLength();
            response.setInputStream(connection.getInputStream());
            callback.onResponse(response);
        } catch (Exception e) {
            callback.onFailure(e);
        } finally {
            // The connection is closed once onResponse returns, so the callback must read the
            // response stream before it returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
