/*
 * Shared plumbing for the platform plug-in's server calls. serverUrl joins the configured base
 * with a path, post sends a form there without retries, and successBody decides whether an answer
 * counts as success.
 */
package com.elvano.su.platform.utils;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.JsonUtils;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.android.framework.json.JSONObject;
import com.elvano.bcore.module.config.ConfigHandler;

/**
 * Requests to the platform server, whose base URL is the "server_url" setting.
 */
public class BaseTools {

    /**
     * Told the server's whole answer and the order id it issued.
     */
    public interface IOrderIdSuccessCallBack {
        void onSuccess(String result, String innerOrderId);
    }

    protected static String serverUrl(String path) {
        return ConfigHandler.getInstance().getConfigInfo("server_url", "http://127.0.0.1:8765") + path;
    }

    /**
     * POSTs the form to the platform server; the callback runs on the main thread.
     */
    protected static void post(String path, RequestParams params, RequestCallBack<String> callBack) {
        // With a retry count of 0, a failed request goes straight to onFailure.
        new HttpUtils().configRequestRetryCount(0).send(HttpRequest.HttpMethod.POST, serverUrl(path), params, callBack);
    }

    /**
     * The answer as JSON when it is {"code":1,...}; null for any other code or a body that is not JSON.
     */
    protected static JSONObject successBody(String body) {
        try {
            JSONObject json = JsonUtils.parseObject(body);
            // For example, {"code":0,"msg":"x"} gives null, as does a body that fails to parse.
            return json != null && json.getIntValue("code") == 1 ? json : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
