/*
 * Same shape as LocPushBean but with a plain String as data; with setters only, a reflective
 * serialiser would use code, msg and data as keys.
 */
package com.mellerel.formobpush;

/**
 * The result sent to the game for a String result such as the registration id:
 * code, msg and data, serialised with Gson.
 */
class StringBean {
    private int code;

    private String msg;

    private String data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(String data) {
        this.data = data;
    }
}
