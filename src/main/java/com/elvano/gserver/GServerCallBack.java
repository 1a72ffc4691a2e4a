/*
 * Servers arrive as raw JSON strings that the receiver parses itself. totalCount is given apart
 * from the list, which can hold fewer entries.
 */
package com.elvano.gserver;

import java.util.List;

/**
 * Answer of the server-list queries. Each server is a JSON string (server_id, cover_style, ...,
 * new_style where a recommendation applies); totalCount is the number of servers on the server.
 */
public interface GServerCallBack {
	public void onSuccess(int totalCount, List<String> servers);

	public void onFailure(int code, String msg);
}
