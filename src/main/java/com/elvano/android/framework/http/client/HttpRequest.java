/*
 * Holds only the HttpMethod enum; HttpUtils sends the constant's name as the request method.
 */
package com.elvano.android.framework.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
