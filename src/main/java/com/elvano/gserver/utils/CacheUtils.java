/*
 * Each answer is stored under a key built from all six query parameters, with its save time in
 * milliseconds under that key plus #time. saveGSRespServerResult writes both values in one apply,
 * and deleteCache removes both. isCallBackData reads them back.
 */
package com.elvano.gserver.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.gserver.GServerCallBack;
import com.elvano.gserver.entity.GSRespServerResult;
import com.google.gson.Gson;

/**
 * The server-list cache (SharedPreferences), one entry per query. An entry answers before a
 * request while younger than the cache window (setting gs_cache_time, seconds, 60 by default),
 * and at any age when the request fails.
 */
public class CacheUtils {
	private static final String PREFS = "gserver_cache";

	/**
	 * Answers callback.onSuccess from the cached list and returns true, when there is an entry and
	 * it is inside the window or ignoreTime is set; otherwise returns false and calls nothing.
	 */
	public static boolean isCallBackData(Context context, String gameId, String opId, String langs, int quantity, int cnt, String readFlags,
			GServerCallBack callback, boolean ignoreTime) {
		SharedPreferences sp = prefs(context);
		String key = key(gameId, opId, langs, quantity, cnt, readFlags);
		String json = sp.getString(key, null);
		if (json == null) {
			return false;
		}
		// Age is now minus the save time; a missing time reads as 0, so the entry counts as stale.
		// For example, with a window of 60, an entry saved at 1,000,000 ms is used until 1,059,999
		// ms.
		if (!ignoreTime && System.currentTimeMillis() - sp.getLong(key + "#time", 0) >= 1000L * window()) {
			return false;
		}
		GSRespServerResult resp;
		try {
			// A stored entry that Gson cannot read counts as no entry instead of failing the
			// caller.
			resp = new Gson().fromJson(json, GSRespServerResult.class);
		} catch (RuntimeException e) {
			return false;
		}
		if (resp == null || resp.getData() == null || resp.getData().getList() == null) {
			return false;
		}
		// The callback runs on the caller's thread before true is returned.
		callback.onSuccess(resp.getData().getTotalCount(), resp.getData().getList());
		return true;
	}

	public static void saveGSRespServerResult(Context context, String gameId, String opId, String langs, int quantity, int cnt, String readFlags,
			GSRespServerResult resp) {
		String key = key(gameId, opId, langs, quantity, cnt, readFlags);
		// apply writes in the background, so the entry may not be on disk yet when this returns.
		prefs(context).edit().putString(key, new Gson().toJson(resp)).putLong(key + "#time", System.currentTimeMillis()).apply();
	}

	public static void deleteCache(Context context, String gameId, String opId, String langs, int quantity, int cnt, String readFlags) {
		String key = key(gameId, opId, langs, quantity, cnt, readFlags);
		prefs(context).edit().remove(key).remove(key + "#time").apply();
	}

	private static long window() {
		try {
			// Read at every call, so a changed gs_cache_time takes effect at once. A value that is
			// not a number falls back to 60 seconds.
			return Long.parseLong(ConfigHandler.getInstance().getConfigInfo("gs_cache_time", "60"));
		} catch (NumberFormatException e) {
			return 60;
		}
	}

	private static String key(String gameId, String opId, String langs, int quantity, int cnt, String readFlags) {
		// Every parameter is part of the key, so queries that differ in any of them, such as
		// quantity 20 versus 50, are cached apart.
		return gameId + "|" + opId + "|" + langs + "|" + quantity + "|" + cnt + "|" + readFlags;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
