/*
 * CacheUtils writes this with Gson.toJson and reads it back with fromJson, so its field names are
 * also the cache's stored keys. A renamed field makes old entries unreadable.
 */
package com.elvano.gserver.entity;

/**
 * Answer of the server-list request: {"retCode":0,"data":{"totalCount":..,"list":[..]}}; also the
 * form kept in the cache (CacheUtils).
 */
public class GSRespServerResult {
	private int retCode;
	private GSRespServerItem data;

	public int getRetCode() {
		return retCode;
	}

	public GSRespServerItem getData() {
		return data;
	}

	public void setData(GSRespServerItem data) {
		this.data = data;
	}
}
