/*
 * Has only getters; the fields are filled by name from the JSON keys retCode and data, so renaming
 * a field changes the key that is read.
 */
package com.elvano.gserver.entity;

import java.util.List;

/**
 * Answer of the appoint-server request: {"retCode":0,"data":["serverId", ...]}, the asked server
 * IDs the server holds as valid.
 */
public class GSRespServerAppointResult {
	private int retCode;
	private List<String> data;

	public int getRetCode() {
		return retCode;
	}

	public List<String> getData() {
		return data;
	}
}
