/*
 * setList replaces the page's entries without touching totalCount, which can be larger than the
 * list's size.
 */
package com.elvano.gserver.entity;

import java.util.List;

/**
 * One page of the server list: {"totalCount":n,"list":["{\"server_id\":..}", ...]}, each entry a
 * JSON string.
 */
public class GSRespServerItem {
	private int totalCount;
	private List<String> list;

	public int getTotalCount() {
		return totalCount;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}
}
