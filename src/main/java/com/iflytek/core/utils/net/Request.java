/*
 * Immutable description of a request, built through Builder. The method defaults to GET, and the
 * url stays null unless url() is called.
 */
package com.iflytek.core.utils.net;

/**
 * 请求描述：地址与方法
 */
public class Request {
    private final String url;
    private final String method;

    private Request(Builder builder) {
        url = builder.url;
        method = builder.method;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public static class Builder {
        private String url;
        private String method = "GET";

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Request build() {
            // Copies the builder's current values, so changing the builder afterwards does not
            // affect requests already built.
            return new Request(this);
        }
    }
}
