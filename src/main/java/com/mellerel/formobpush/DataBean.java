/*
 * Holder written through setters only; Gson reads its private fields directly when serialising.
 */
package com.mellerel.formobpush;

import com.elvano.sdk.mobpush.config.PushBean;

/**
 * The result sent to the game for a tag, alias or notification result:
 * code, msg and data, serialised with Gson.
 */
class DataBean {
    private int code;

    private String msg;

    /**
     * A null data field is left out of Gson's default output.
     */
    private PushBean data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(PushBean data) {
        this.data = data;
    }
}
