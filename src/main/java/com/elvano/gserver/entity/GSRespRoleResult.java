/*
 * The field names match the answer's JSON keys, so a reflective reader such as Gson fills them by
 * name. data stays null when the answer has no data key.
 */
package com.elvano.gserver.entity;

import java.util.List;

/**
 * Answer of the role requests: {"retCode":0,"retMsg":"...","data":[role, ...]}. retCode 0 is
 * success, 401 no roles, 200 bad parameters, 300 server error, 900/901 signature, 402 refused.
 */
public class GSRespRoleResult {
	private int retCode;
	private String retMsg;
	private List<GSResqRole> data;

	public int getRetCode() {
		return retCode;
	}

	public String getRetMsg() {
		return retMsg;
	}

	public List<GSResqRole> getData() {
		return data;
	}
}
