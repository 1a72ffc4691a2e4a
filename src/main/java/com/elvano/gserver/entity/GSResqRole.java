/*
 * Read-only. GSConvert.reqRole2Data copies its fields into a GSDBRole and adds the account and
 * device, which this class does not carry.
 */
package com.elvano.gserver.entity;

/**
 * A role as the server answers it (an item of GSRespRoleResult's data); loginTime in seconds.
 */
public class GSResqRole {
	private String serverId;
	private String roleId;
	private String roleName;
	private int roleLevel;
	private long loginTime;

	public String getServerId() {
		return serverId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public long getLoginTime() {
		return loginTime;
	}
}
