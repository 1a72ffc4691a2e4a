/*
 * A plain holder with no checks, so any field may be null. GSDBUtil stores null text as empty, so
 * a role read back has empty strings where nulls were. The account fields plus serverId and roleId
 * form a stored row's key, so roles differing only in name or level share a row.
 */
package com.elvano.gserver.entity;

/**
 * A role as the game knows it: account (gameId, opId, userId), server and role, with the last
 * login time in seconds (0 when never entered).
 */
public class GSGameRole {
	private String gameId;
	private String opId;
	private String userId;
	private String serverId;
	private String roleId;
	private String roleName;
	private int roleLevel;
	private long loginTime;

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getOpId() {
		return opId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}
}
