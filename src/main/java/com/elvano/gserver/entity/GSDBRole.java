/*
 * Extends GSGameRole with the columns GSDBUtil keeps per row, and GSDBUtil.query fills every field
 * from its row. The flags are stored as 0/1 integers. created only ever rises through
 * saveOrUpdate, and saveUpdated sets uploaded.
 */
package com.elvano.gserver.entity;

/**
 * A role row of the local store (GSDBUtil): the game's role plus the device, the guest flag and
 * the row's state: created locally, uploaded to the server, legal (its server is one the server
 * appoints). Times are in seconds.
 */
public class GSDBRole extends GSGameRole {
	private String deviceId;
	private boolean guest;
	private boolean created;
	private boolean uploaded;
	private boolean legal;
	private long updateTime;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public boolean isGuest() {
		return guest;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public boolean isCreated() {
		return created;
	}

	public void setCreated(boolean created) {
		this.created = created;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	public boolean isLegal() {
		return legal;
	}

	public void setLegal(boolean legal) {
		this.legal = legal;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
