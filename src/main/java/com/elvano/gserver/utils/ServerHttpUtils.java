package com.elvano.gserver.utils;

import com.elvano.android.framework.HttpUtils;

/**
 * The client of the server-list requests (list, recommendations, appoint servers). These ask for
 * gzip answers, which HttpUtils reads; otherwise it sends as HttpUtils does.
 */
public class ServerHttpUtils extends HttpUtils {
}
