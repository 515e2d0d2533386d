/*
 * Sends HTTP requests through Volley and hands each outcome back as a string: a successful body
 * goes to OnResponseCallback.onResponse, and any VolleyError goes through
 * VolleyErrorHelper.getMessage to onError. request takes any Volley method and sends no form
 * fields, requetPost sends a map as the form fields of a POST, and requetGet turns the map into a
 * query string on the URL. All three wrap their listeners in the same CommonRequest and put it on
 * the queue that SingleRequestQueen returns for the context, so no call waits for or returns a
 * result.
 */
package com.iflytek.core.volley;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Each call builds one request and adds it to the app's one RequestQueue from
 * SingleRequestQueen. Results reach the caller only through OnResponseCallback.
 */
public class VolleyHelper {

    /**
     * 自定义一个Request
     */
    private class CommonRequest extends StringRequest{

        /**
         * Starts empty, so GET and plain requests report no form fields. The POST constructor
         * replaces it with the caller's map itself, and a null map is kept as null.
         */
        private Map<String, String> paramsMap = new HashMap<>();

        private CommonRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        /**
         * Fixes the method to POST. Volley reads getParams when it builds the body, so these
         * entries become form-encoded fields.
         */
        private CommonRequest(String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            this(Request.Method.POST, url, listener, errorListener);
            this.paramsMap = params;
        }

        /**
         * Fixes the method to GET, so any parameters must already be in url.
         */
        private CommonRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener){
            this(Request.Method.GET, url, listener, errorListener);
        }

        /**
         * Volley reads these fields only when it builds a request body.
         */
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return paramsMap;
        }
    }

    /**
     * 通用请求
     * @param context
     * @param url
     * @param method
     * @param onResponseCallback
     */
    public void request(Context context, final String url, final int method, final OnResponseCallback onResponseCallback){
        // The method int is passed straight to Volley, so it must be one of the Request.Method
        // constants. No form fields are sent, even for POST.
        CommonRequest commonRequest = new CommonRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onResponseCallback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onResponseCallback.onError(VolleyErrorHelper.getMessage(error));
            }
        });
        // Adding the request to the queue is the last step. The request runs later, and the
        // callback then gets exactly one of onResponse or onError.
        RequestQueue requestQueue = SingleRequestQueen.getInstance(context).getRequestQueue();
        requestQueue.add(commonRequest);
    }

    /**
     * post请求
     * @param context
     * @param url
     * @param params
     * @param onResponseCallback
     */
    public void requetPost(Context context, final String url, final Map<String, String> params, final OnResponseCallback onResponseCallback){
        CommonRequest commonRequest = new CommonRequest(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onResponseCallback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onResponseCallback.onError(VolleyErrorHelper.getMessage(error));
            }
        });
        RequestQueue requestQueue = SingleRequestQueen.getInstance(context).getRequestQueue();
        requestQueue.add(commonRequest);
    }

    /**
     * get请求
     * @param context
     * @param url
     * @param params
     * @param onResponseCallback
     */
    public void requetGet(Context context, final String url, final Map<String, String> params, final OnResponseCallback onResponseCallback){
        String paramsStr = getMethodParams(params);
        String finalURL = url + "?" + paramsStr;
        CommonRequest commonRequest = new CommonRequest(finalURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onResponseCallback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onResponseCallback.onError(VolleyErrorHelper.getMessage(error));
            }
        });
        RequestQueue requestQueue = SingleRequestQueen.getInstance(context).getRequestQueue();
        requestQueue.add(commonRequest);
    }

    /**
     * get请求拼接参数
     * @param params
     * @return
     */
    private String getMethodParams(Map<String, String> params) {

        StringBuffer sb = new StringBuffer();
        String baseParamsStr;
        if (params == null) {
            baseParamsStr = sb.toString();
        } else {
            // Pairs come out in the map's own key order, so with a HashMap the order of the query
            // is not fixed.
            Iterator iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object value = params.get(key);
                // Key and value are URL-encoded; a null value is written as the text "null".
                sb.append(Uri.encode(key) + "=" + Uri.encode(String.valueOf(value)));
                // A '&' follows every pair, and the one after the last pair is removed below.
                // Example: {"a":"1","b":"x y"} builds "a=1&b=x%20y&" and returns "a=1&b=x%20y".
                sb.append('&');
            }
            // Guards the empty-map case, where there is no trailing '&' to delete.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            baseParamsStr = sb.toString();
        }
        return baseParamsStr;
    }

    /**
     * 网络请求回调
     */
    public interface OnResponseCallback{
        /**
         * Receives the response body as text.
         */
        void onResponse(String response);
        /**
         * Receives the text that VolleyErrorHelper.getMessage derives from the failure.
         */
        void onError(String errorMsg);
    }
}
