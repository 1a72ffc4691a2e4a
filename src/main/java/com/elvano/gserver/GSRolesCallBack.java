/*
 * Code 0 on onFailure is not an error, so a caller should show an empty role list rather than a
 * failure.
 */
package com.elvano.gserver;

import com.elvano.gserver.entity.GSGameRole;

import java.util.List;

/**
 * Answer of the role queries. onFailure code 0 means the account has no roles; negative codes are
 * errors (-601 network, -602 bad answer, -610 parameters, -611 server, -613/-614 signature,
 * -616 refused).
 */
public interface GSRolesCallBack {
	public void onSuccess(List<GSGameRole> roles);

	public void onFailure(int code, String msg);
}
