/*
 * Each entry of data stays a JSON string, so its keys are read by whoever parses the entry, not
 * here.
 */
package com.elvano.gserver.entity;

import java.util.List;

/**
 * Answer of the recommendation request: {"retCode":0,"data":["{\"serverId\":..,\"new_style\":..}", ...]},
 * each entry a JSON string.
 */
public class GSRespServerRecoResult {
	private int retCode;
	private List<String> data;

	public int getRetCode() {
		return retCode;
	}

	public List<String> getData() {
		return data;
	}
}
