/*
 * Collects body parameters and headers. HttpUtils.request sends the headers as request properties,
 * and sends the form from toString as the query (GET) or the body (POST).
 */
package com.elvano.android.framework.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Body parameters, sent form-encoded, and request headers.
 */
public class RequestParams {
    /**
     * LinkedHashMap keeps insertion order, which is the order of the pairs in the form. Adding a
     * name again replaces its value in place.
     */
    private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }

    /**
     * Returns the live map, so changes made through it affect the request.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * The body parameters as a form: name=value pairs joined by '&', URL-encoded.
     */
    @Override
    public String toString() {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : bodyParams.entrySet()) {
                // An & goes before every pair but the first: a=1 then b="x y" gives a=1&b=x+y.
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value is sent as an empty value, as in name=.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
