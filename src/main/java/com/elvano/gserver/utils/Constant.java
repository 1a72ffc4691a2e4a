/*
 * Each getter appends its fixed path to base(), so all endpoints move together when server_url
 * changes. server_url is expected without a trailing slash, since /gserver is appended as is.
 */
package com.elvano.gserver.utils;

import com.elvano.bcore.module.config.ConfigHandler;

/**
 * The game server's addresses, read from the setting server_url at each call (so a changed
 * setting takes effect at once): base + "/gserver/...".
 */
public class Constant {

	private static String base() {
		return ConfigHandler.getInstance().getConfigInfo("server_url", "http://127.0.0.1:8765") + "/gserver";
	}

	/**
	 * The suffix that makes the appId out of the gameId (setting gs_appid_suffix, "_android" by
	 * default).
	 */
	public static String getAppIdSuffix() {
		// Read at every call. For example, gameId 100 with the default suffix gives the appId
		// 100_android.
		return ConfigHandler.getInstance().getConfigInfo("gs_appid_suffix", "_android");
	}

	public static String getUrlQueryServers() {
		return base() + "/server/list";
	}

	public static String getUrlQueryRecoServers() {
		return base() + "/server/reco";
	}

	public static String getUrlQueryAppointServers() {
		return base() + "/server/appoint";
	}

	public static String getUrlQueryRoles() {
		return base() + "/role/query";
	}

	public static String getUrlUpdateRoles() {
		return base() + "/role/update";
	}

	public static String getUrlUpdateTime() {
		return base() + "/role/logintime";
	}

	public static String getUrlDeleteRole() {
		return base() + "/role/delete";
	}

	public static String getUrlDeleteRoleNew() {
		return base() + "/role/deletenew";
	}
}
