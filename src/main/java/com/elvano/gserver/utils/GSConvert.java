/*
 * Copies fields one by one between the three role types, so later setter calls on one object do
 * not change the other. gameRole2Data and reqRole2Data build rows for GSDBUtil from the game's
 * data and from the server's answer. data2GameRole drops the row-only fields when a stored role
 * goes back to the game.
 */
package com.elvano.gserver.utils;

import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.entity.GSResqRole;

/**
 * Conversions between the game's roles, the server's roles and the rows of the local store.
 */
public class GSConvert {

	/**
	 * A game role as a row; time (seconds) is the row's update time, uploaded tells whether the
	 * server already holds it.
	 */
	public static GSDBRole gameRole2Data(GSGameRole role, long time, String deviceId, boolean isGuest, boolean uploaded) {
		// Sets neither created nor legal, so both stay false. saveOrUpdate(role, legal) takes
		// legal as a separate argument.
		GSDBRole data = new GSDBRole();
		data.setGameId(role.getGameId());
		data.setOpId(role.getOpId());
		data.setUserId(role.getUserId());
		data.setServerId(role.getServerId());
		data.setRoleId(role.getRoleId());
		data.setRoleName(role.getRoleName());
		data.setRoleLevel(role.getRoleLevel());
		data.setLoginTime(role.getLoginTime());
		data.setDeviceId(deviceId);
		data.setGuest(isGuest);
		data.setUploaded(uploaded);
		data.setUpdateTime(time);
		return data;
	}

	/**
	 * A role the server answered, for the account gameId/opId/userId, as a row.
	 */
	public static GSDBRole reqRole2Data(String gameId, String opId, String userId, String deviceId, boolean isGuest, GSResqRole role, boolean uploaded) {
		// Sets no update time, so the row carries 0. The account fields come from the arguments
		// because GSResqRole has none.
		GSDBRole data = new GSDBRole();
		data.setGameId(gameId);
		data.setOpId(opId);
		data.setUserId(userId);
		data.setServerId(role.getServerId());
		data.setRoleId(role.getRoleId());
		data.setRoleName(role.getRoleName());
		data.setRoleLevel(role.getRoleLevel());
		data.setLoginTime(role.getLoginTime());
		data.setDeviceId(deviceId);
		data.setGuest(isGuest);
		data.setUploaded(uploaded);
		return data;
	}

	public static GSGameRole data2GameRole(GSDBRole data) {
		GSGameRole role = new GSGameRole();
		role.setGameId(data.getGameId());
		role.setOpId(data.getOpId());
		role.setUserId(data.getUserId());
		role.setServerId(data.getServerId());
		role.setRoleId(data.getRoleId());
		role.setRoleName(data.getRoleName());
		role.setRoleLevel(data.getRoleLevel());
		role.setLoginTime(data.getLoginTime());
		return role;
	}
}
