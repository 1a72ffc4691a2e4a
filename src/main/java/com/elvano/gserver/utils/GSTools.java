/*
 * Small helpers for the role-report requests, keeping their state in the private prefs file
 * "gserver_tools". getDeviceId makes a device id once and reuses it. completeRequest stamps a
 * request form with the current time. completeRoles turns role rows into the JSON array text that
 * is uploaded, and getUpdateTime and saveUpdateTime keep the time of the last upload between runs.
 */
package com.elvano.gserver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.elvano.android.framework.http.RequestParams;
import com.elvano.gserver.entity.GSDBRole;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

public class GSTools {
	private static final String PREFS = "gserver_tools";

	/**
	 * The device's id: ANDROID_ID, or a random id where there is none; kept once made.
	 */
	public static String getDeviceId(Context context) {
		SharedPreferences sp = prefs(context);
		String id = sp.getString("device_id", null);
		// Only the first call, or a call after the prefs are cleared, reaches here; after that the
		// stored id is returned even if ANDROID_ID changes.
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
			}
			// apply updates the in-memory prefs at once and writes to disk in the background, so
			// the new id is readable straight away.
			sp.edit().putString("device_id", id).apply();
		}
		return id;
	}

	/**
	 * Adds the fields every role request carries: the request time in seconds, which the server
	 * checks (answering 901 when it is too old).
	 */
	public static void completeRequest(RequestParams params) {
		// Integer division drops the milliseconds: 12345678 ms gives "12345".
		params.addBodyParameter("time", String.valueOf(System.currentTimeMillis() / 1000));
	}

	/**
	 * The roles to upload as a JSON array text.
	 */
	public static String completeRoles(List<GSDBRole> roles) {
		JSONArray array = new JSONArray();
		try {
			for (GSDBRole role : roles) {
				JSONObject item = new JSONObject();
				item.put("userId", role.getUserId());
				item.put("serverId", role.getServerId());
				item.put("roleId", role.getRoleId());
				item.put("roleName", role.getRoleName());
				item.put("roleLevel", role.getRoleLevel());
				item.put("loginTime", role.getLoginTime());
				item.put("updateTime", role.getUpdateTime());
				item.put("deviceId", role.getDeviceId());
				// The flag is sent as 1 or 0, not as a JSON boolean; an empty list yields "[]".
				item.put("isCreate", role.isCreated() ? 1 : 0);
				array.put(item);
			}
		} catch (JSONException e) {
			// Rethrown unchecked so callers need no catch block.
			throw new IllegalStateException(e);
		}
		return array.toString();
	}

	/**
	 * Time in seconds of the last successful role upload (0 when none).
	 */
	public static long getUpdateTime(Context context) {
		return prefs(context).getLong("update_time", 0);
	}

	public static void saveUpdateTime(Context context, long time) {
		prefs(context).edit().putLong("update_time", time).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
