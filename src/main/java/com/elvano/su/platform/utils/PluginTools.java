/*
 * Sends the platform plug-in's sign-in and order requests through BaseTools.post and turns every
 * answer into either a PlatformCallback result or a callback. loginVerify records the verified
 * uid, and getOrderId later puts that uid in each order form, so an order placed before any
 * verified sign-in carries the empty uid. Both methods judge answers with successBody. A refusal
 * and a transport failure report the same negative code; the message tells them apart by carrying
 * either the body or the error text.
 */
package com.elvano.su.platform.utils;

import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.json.JSONObject;
import com.elvano.bcore.base.BCoreLog;
import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.framework.data.GameData;

import java.util.Iterator;

/**
 * The platform plug-in's server calls: sign-in verification and order ids.
 */
public class PluginTools extends BaseTools {
    /** Uid of the last sign-in the server verified; orders are placed for it. */
    private static volatile String verifiedUid = "";

    /**
     * Sends the sign-in parameters to the server. A verified sign-in reports the server's user JSON
     * with code 1; a refused one or a failed request reports -10104.
     */
    public static void loginVerify(final String uid, org.json.JSONObject param) {
        RequestParams params = new RequestParams();
        // Every key of param becomes a form field with its value in string form through optString,
        // so a nested object is sent as its JSON text.
        Iterator<String> keys = param.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.addBodyParameter(key, param.optString(key));
        }
        post("/platform/login/verify", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = successBody(body);
                if (json == null) {
                    BCoreLog.e("login verify refused:" + body);
                    PlatformCallback.getInstance().loginResult("login verify failed|" + body, -10104);
                    return;
                }
                // The uid is set only on a verified answer; a refused sign-in keeps the previous
                // uid.
                verifiedUid = uid;
                // The game receives the server's "data" value as the message, with code 1.
                PlatformCallback.getInstance().loginResult(json.getString("data"), 1);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                BCoreLog.e("login verify error:" + msg);
                PlatformCallback.getInstance().loginResult("login verify failed|" + msg, -10104);
            }
        });
    }

    /**
     * Asks the server for an order id for this purchase and hands it to callBack; a refused or
     * failed request reports the pay result -10203 instead.
     */
    public static void getOrderId(String jarName, int amount, int size, String productId, String productName,
                                  String accessKey, GameData gameData, final IOrderIdSuccessCallBack callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("jar_name", jarName);
        params.addBodyParameter("uid", verifiedUid);
        params.addBodyParameter("amount", String.valueOf(amount));
        params.addBodyParameter("size", String.valueOf(size));
        params.addBodyParameter("product_id", productId);
        params.addBodyParameter("product_name", productName);
        params.addBodyParameter("access_key", accessKey);
        params.addBodyParameter("server_id", gameData.getServerId());
        params.addBodyParameter("role_id", gameData.getRoleId());
        params.addBodyParameter("role_name", gameData.getRoleName());
        post("/platform/order", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String body) {
                JSONObject json = successBody(body);
                org.json.JSONObject data = json == null ? null : json.optJSONObject("data");
                // Any gap gives "": a refused answer, a missing "data" object or a missing
                // "orderId" all lead to the -10203 branch. For example,
                // {"code":1,"data":{"orderId":"A1"}} passes "A1" on.
                String orderId = data == null ? "" : data.optString("orderId");
                if (orderId.isEmpty()) {
                    BCoreLog.e("order refused:" + body);
                    PlatformCallback.getInstance().payResult("order failed|" + body, -10203);
                    return;
                }
                // callBack is told only on success and failures go to payResult instead, so the
                // caller hears from exactly one of the two.
                callBack.onSuccess(body, orderId);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                BCoreLog.e("order error:" + msg);
                PlatformCallback.getInstance().payResult("order failed|" + msg, -10203);
            }
        });
    }
}
