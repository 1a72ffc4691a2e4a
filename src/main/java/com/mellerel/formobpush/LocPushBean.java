/*
 * Only setters exist and nothing in this class reads the fields back, so a reflective serialiser
 * would use the field names as its keys.
 */
package com.mellerel.formobpush;

/**
 * The result sent to the game for an added local notification:
 * code, msg and data, serialised with Gson.
 */
class LocPushBean {
    private int code;

    private String msg;

    private LocBean data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(LocBean data) {
        this.data = data;
    }
}
