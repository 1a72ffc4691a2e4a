/*
 * HttpUtils calls parse on the worker thread and then onSuccess or onFailure on the main thread.
 * The default callbacks only log.
 */
package com.elvano.android.framework.http.callback;

import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.util.LogUtils;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The answer of a request, on the main thread. The body is parsed with Gson into the type
 * argument of the subclass; a String type argument gets the body as it came.
 */
public abstract class RequestCallBack<T> {

    public void onSuccess(T result) {
        LogUtils.d("request success");
    }

    public void onFailure(HttpException error, String msg) {
        LogUtils.e("request failure: " + msg);
    }

    @SuppressWarnings("unchecked")
    public T parse(String body) {
        // Reads T from the direct superclass, so it works only for a subclass that names T, such
        // as new RequestCallBack<Foo>() {}; a raw or indirect subclass fails this cast.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type == String.class) {
            return (T) body;
        }
        return new Gson().fromJson(body, type);
    }
}
