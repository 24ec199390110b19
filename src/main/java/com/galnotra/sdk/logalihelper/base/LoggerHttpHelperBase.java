/*
 * Sends JSON POST requests through Volley and reports each outcome to an HttpCallbackListener. One
 * form sends a given parameter map as the body; the other sends an empty body with a Bearer
 * Authorization header. Each call builds its own RequestQueue, adds one request tagged "obj", and
 * stops that queue as soon as the success or error listener runs, so each queue serves one
 * request. Success hands the parsed JSONObject to initSuccess, and any Volley error becomes a bare
 * initFail with no detail.
 */
package com.galnotra.sdk.logalihelper.base;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.galnotra.sdk.logalihelper.logInterface.HttpCallbackListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoggerHttpHelperBase {

    /**
     * 调用volley发送Post 不带请求头的网络请求
     *
     * @param context
     * @param url                   地址
     * @param parames               参数
     * @param httpCallbackListener  回调
     */
    public void JsonObjectRequest(Context context, String url, HashMap<Object, Object> parames, final HttpCallbackListener httpCallbackListener) {
        // A fresh queue is made per call; it is final so both anonymous listeners can capture it
        // and stop it after the single response.
        final RequestQueue queue;
        queue = Volley.newRequestQueue(context);
        // Volley picks POST for this constructor when the body is non-null, so the map's entries
        // become the JSON request body, with keys turned into strings.
        JSONObject param_json = new JSONObject(parames);
        JsonObjectRequest request = new JsonObjectRequest(url, param_json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stopping the per-call queue lets its worker threads end once this one
                        // request has been answered.
                        queue.stop();
                        // Exceptions thrown by the caller's initSuccess are caught and printed, so
                        // they never propagate into Volley's response delivery.
                        try {
                            if (httpCallbackListener != null) {
                                httpCallbackListener.initSuccess(response);
                            }
                        } catch (Exception e) {
                            System.out.println(" === >>> "+e.toString());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        queue.stop();
                        volleyError.getMessage();
                        if (httpCallbackListener != null) {
                            httpCallbackListener.initFail();
                        }
                    }
                });
        request.setTag("obj");
        queue.add(request);
    }

    /**
     * 调用volley发送Post 带Authorization请求头的网络请求
     *
     * @param context
     * @param url                   地址
     * @param token                 Bearer令牌
     * @param httpCallbackListener  回调
     */
    public void JsonObjectHeaderRequest(Context context, String url, final String token, final HttpCallbackListener httpCallbackListener) {
        final RequestQueue queue;
        queue = Volley.newRequestQueue(context);
        // An empty map still gives a non-null JSONObject, so this request also goes out as a POST,
        // with the body {} rather than as a GET.
        HashMap<Object, Object> parames = new HashMap<>();
        JSONObject param_json = new JSONObject(parames);
        JsonObjectRequest request = new JsonObjectRequest(url, param_json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        try {
                            if (httpCallbackListener != null) {
                                httpCallbackListener.initSuccess(response);
                            }
                        } catch (Exception e) {
                            System.out.println(" === >>> "+e.toString());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        queue.stop();
                        volleyError.getMessage();
                        if (httpCallbackListener != null) {
                            httpCallbackListener.initFail();
                        }
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        request.setTag("obj");
        queue.add(request);
    }


}
