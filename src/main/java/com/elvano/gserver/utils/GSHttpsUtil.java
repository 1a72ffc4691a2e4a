/*
 * Sends POST requests to a game-server service to list servers, get recommended or specific
 * servers, and query, update, time-stamp or delete player roles. Each public method builds a
 * RequestParams body from its arguments and logs the target URL with the params. It then sends the
 * request asynchronously and passes the typed result or failure to a caller-supplied listener from
 * the nested interfaces. Server queries go through ServerHttpUtils with a gzip Accept-Encoding
 * header; role calls go through HttpUtils after GSTools.completeRequest fills in the params. One
 * shared instance comes from getInstance; it keeps no fields, so calls need no particular order.
 */
package com.elvano.gserver.utils;

import android.text.TextUtils;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.android.framework.util.LogUtils;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.entity.GSRespRoleResult;
import com.elvano.gserver.entity.GSRespServerAppointResult;
import com.elvano.gserver.entity.GSRespServerRecoResult;
import com.elvano.gserver.entity.GSRespServerResult;

import java.util.List;

public class GSHttpsUtil {

	/**
	 * Private so the only instance is the one the holder class creates.
	 */
	private GSHttpsUtil() {
	}

	/**
	 * Holder idiom: the JVM initializes InstanceImpl on the first getInstance call, so the
	 * singleton is created lazily, and class-initialization locking makes that creation
	 * thread-safe without synchronized.
	 */
	private static class InstanceImpl {
		private final static GSHttpsUtil mInstance = new GSHttpsUtil();

	}

	public static GSHttpsUtil getInstance() {
		return InstanceImpl.mInstance;
	}

	/**
	 * Paging is sent only when both pageSize and pageNum are positive; pageSize 20 with pageNum 0
	 * sends neither. opgameId is added whenever it is non-null, even if empty, while columns and
	 * sid (sent as packageId) must be non-empty. callback must be non-null, because both handlers
	 * call it unconditionally.
	 */
	public void queryServers(String gameId, String userId, String opgameId, int pageSize, int pageNum, String sid, String columns, HServerBack callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("gameId", gameId);
		// appId is gameId followed directly by Constant.getAppIdSuffix(), with no separator.
		params.addBodyParameter("appId", gameId + Constant.getAppIdSuffix());
		params.addBodyParameter("opId", userId);
		
		if (opgameId != null) {
			params.addBodyParameter("opgameId", opgameId);
		}
		if (pageSize > 0 && pageNum > 0) {
			params.addBodyParameter("pageSize", "" + pageSize);
			params.addBodyParameter("pageNo", "" + pageNum);
		}
		if (!TextUtils.isEmpty(columns)) {
			params.addBodyParameter("columns", columns);
		}
		
		if(!TextUtils.isEmpty(sid)){
			params.addBodyParameter("packageId", sid);
		}
		
		// Asks the server for a gzip-compressed response body.
		params.addHeader("Accept-Encoding", "gzip");
		BCoreLog.d(Constant.getUrlQueryServers() + params);
		// configRequestRetryCount(2) is set here and in queryRecoServers but not in
		// queryAppointServers. Each handler runs the base callback first and then forwards the
		// same arguments to the caller's listener.
		new ServerHttpUtils().configRequestRetryCount(2).send(HttpRequest.HttpMethod.POST, Constant.getUrlQueryServers(), params, new RequestCallBack<GSRespServerResult>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("list:回调failure");
				super.onFailure(error, msg);
				callback.onFailure(error, msg);
			}

			@Override
			public void onSuccess(GSRespServerResult result) {
				LogUtils.e("list:回调success");
				super.onSuccess(result);
				callback.onSuccess(result);
			}
		});
	}

	/**
	 * Sends no opId, and opgameId only when non-empty, which is stricter than the non-null check
	 * in queryServers.
	 */
	public void queryRecoServers(String gameId, String opgameId, HServerRecoBack callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("gameId", gameId);
		params.addBodyParameter("appId", gameId + Constant.getAppIdSuffix());
		if (!TextUtils.isEmpty(opgameId)) {
			params.addBodyParameter("opgameId", opgameId);
		}
		params.addHeader("Accept-Encoding", "gzip");
		BCoreLog.d(Constant.getUrlQueryRecoServers() + params);
		new ServerHttpUtils().configRequestRetryCount(2).send(HttpRequest.HttpMethod.POST, Constant.getUrlQueryRecoServers(), params,
				new RequestCallBack<GSRespServerRecoResult>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("list:回调failure");
						super.onFailure(error, msg);
						callback.onFailure(error, msg);
					}

					@Override
					public void onSuccess(GSRespServerRecoResult result) {
						LogUtils.e("list:回调success");
						super.onSuccess(result);
						callback.onSuccess(result);
					}
				});
	}

	/**
	 * Passes "" for opgameId, so the request still carries an empty opgameId field. It also passes
	 * null for sid and columns, so packageId and columns are left out.
	 */
	public void queryAppointServers(String gameId, String userId, String serverId, HServerAppointBack callback) {
		queryAppointServers(gameId, userId, serverId, "", null, callback);
	}

	/**
	 * Passes null columns, so the request has no columns field.
	 */
	public void queryAppointServers(String gameId, String userId, String serverId, String opgameId, String sid, HServerAppointBack callback) {
		queryAppointServers(gameId, userId, serverId, opgameId, sid, null, callback);
	}

	/**
	 * serverId goes out as the serverIds field, with optional fields filtered the same way as in
	 * queryServers.
	 */
	public void queryAppointServers(String gameId, String userId, String serverId, String opgameId, String sid, String columns, HServerAppointBack callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("gameId", gameId);
		params.addBodyParameter("appId", gameId + Constant.getAppIdSuffix());
		params.addBodyParameter("opId", userId);
		params.addBodyParameter("serverIds", serverId);
		if (opgameId != null) {
			params.addBodyParameter("opgameId", opgameId);
		}
		
		if (!TextUtils.isEmpty(columns)) {
			params.addBodyParameter("columns", columns);
		}
		
		if(!TextUtils.isEmpty(sid)){
			params.addBodyParameter("packageId", sid);
		}
		params.addHeader("Accept-Encoding", "gzip");
		BCoreLog.d(Constant.getUrlQueryAppointServers() + params);
		// This request skips the configRequestRetryCount call used by the other server queries.
		new ServerHttpUtils().send(HttpRequest.HttpMethod.POST, Constant.getUrlQueryAppointServers(), params, new RequestCallBack<GSRespServerAppointResult>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("queryAppointServers: 回调failure" + msg);
				error.printStackTrace();
				super.onFailure(error, msg);
				callback.onFailure(error, msg);
			}

			@Override
			public void onSuccess(GSRespServerAppointResult result) {
				LogUtils.e("queryAppointServers: 回调success");
				super.onSuccess(result);
				callback.onSuccess(result);
			}
		});
	}

	/**
	 * serverId is sent as opId, and isMix as "1" or "0". GSTools.completeRequest runs after these
	 * fields are set and before the request is logged and sent.
	 */
	public void queryRolesForUid(String gameId, String userId, String serverId, boolean isMix, final HRoleBack callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("gameId", gameId);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("opId", serverId);
		params.addBodyParameter("isMix", (isMix ? 1 : 0) + "");
		GSTools.completeRequest(params);
		BCoreLog.d(Constant.getUrlQueryRoles() + params);
		// Role calls use the plain HttpUtils client, with no gzip header and no retry
		// configuration, and report back through HRoleBack.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.getUrlQueryRoles(), params, new RequestCallBack<GSRespRoleResult>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("list:回调failure");
				super.onFailure(error, msg);
				callback.onFailure(error, msg);
			}

			@Override
			public void onSuccess(GSRespRoleResult result) {
				LogUtils.e("list:回调success");
				super.onSuccess(result);
				callback.onSuccess(result);
			}
		});
	}

	/**
	 * Unlike queryRolesForUid, no userId is sent. The roles list is turned into the data field by
	 * GSTools.completeRoles, which is added only after completeRequest. Reordering these two calls
	 * changes what completeRequest sees in params.
	 */
	public void updateRoles(String gameId, String serverId, boolean isMix, List<GSDBRole> roles, final HRoleBack callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("gameId", gameId);
		params.addBodyParameter("opId", serverId);
		params.addBodyParameter("isMix", (isMix ? 1 : 0) + "");
		GSTools.completeRequest(params);
		params.addBodyParameter("data", GSTools.completeRoles(roles));
		BCoreLog.d(Constant.getUrlUpdateRoles() + params);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.getUrlUpdateRoles(), params, new RequestCallBack<GSRespRoleResult>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("list:回调failure");
				super.onFailure(error, msg);
				callback.onFailure(error, msg);
			}

			@Override
			public void onSuccess(GSRespRoleResult result) {
				LogUtils.e("list:回调success");
				super.onSuccess(result);
				callback.onSuccess(result);
			}
		});
	}

	/**
	 * The role's gameId, userId, opId, serverId and roleId all come from the GSGameRole, so role
	 * must be non-null. time is sent as its decimal string, so 12345 becomes "12345".
	 */
	public void updateLoginTime(GSGameRole role, boolean isMix, long time, final HRoleBack callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("gameId", role.getGameId());
		params.addBodyParameter("userId", role.getUserId());
		params.addBodyParameter("opId", role.getOpId());
		params.addBodyParameter("serverId", role.getServerId());
		params.addBodyParameter("roleId", role.getRoleId());
		params.addBodyParameter("isMix", (isMix ? 1 : 0) + "");
		params.addBodyParameter("loginTime", time + "");
		GSTools.completeRequest(params);
		BCoreLog.d(Constant.getUrlUpdateTime() + params);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.getUrlUpdateTime(), params, new RequestCallBack<GSRespRoleResult>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("list:回调failure");
				super.onFailure(error, msg);
				callback.onFailure(error, msg);
			}

			@Override
			public void onSuccess(GSRespRoleResult result) {
				LogUtils.e("list:回调success");
				super.onSuccess(result);
				callback.onSuccess(result);
			}
		});
	}

	/**
	 * Builds the same params as updateLoginTime except loginTime, and posts them to the
	 * delete-role URL.
	 */
	public void deleteRole(GSGameRole role, boolean isMix, final HRoleBack callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("gameId", role.getGameId());
		params.addBodyParameter("userId", role.getUserId());
		params.addBodyParameter("opId", role.getOpId());
		params.addBodyParameter("serverId", role.getServerId());
		params.addBodyParameter("roleId", role.getRoleId());
		params.addBodyParameter("isMix", (isMix ? 1 : 0) + "");
		GSTools.completeRequest(params);
		BCoreLog.d(Constant.getUrlDeleteRole() + params);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.getUrlDeleteRole(), params, new RequestCallBack<GSRespRoleResult>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("list:回调failure");
				super.onFailure(error, msg);
				callback.onFailure(error, msg);
			}

			@Override
			public void onSuccess(GSRespRoleResult result) {
				LogUtils.e("list:回调success");
				super.onSuccess(result);
				callback.onSuccess(result);
			}
		});
	}
	
	/**
	 * Params match deleteRole exactly; only the target URL from Constant.getUrlDeleteRoleNew
	 * differs.
	 */
	public void deleteRoleNew(GSGameRole role, boolean isMix, final HRoleBack callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("gameId", role.getGameId());
		params.addBodyParameter("userId", role.getUserId());
		params.addBodyParameter("opId", role.getOpId());
		params.addBodyParameter("serverId", role.getServerId());
		params.addBodyParameter("roleId", role.getRoleId());
		params.addBodyParameter("isMix", (isMix ? 1 : 0) + "");
		GSTools.completeRequest(params);
		BCoreLog.d(Constant.getUrlDeleteRoleNew() + params);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.getUrlDeleteRoleNew(), params, new RequestCallBack<GSRespRoleResult>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("list:回调failure");
				super.onFailure(error, msg);
				callback.onFailure(error, msg);
			}
			
			@Override
			public void onSuccess(GSRespRoleResult result) {
				LogUtils.e("list:回调success");
				super.onSuccess(result);
				callback.onSuccess(result);
			}
		});
	}



	/**
	 * Listener for queryServers; onFailure gets the HttpException as a plain Exception along with
	 * the client's message.
	 */
	public interface HServerBack {
		public void onSuccess(GSRespServerResult result);

		public void onFailure(Exception e, String msg);
	}

	/**
	 * Shared listener for every role call, so one implementation can serve query, update,
	 * login-time and delete results.
	 */
	public interface HRoleBack {
		public void onSuccess(GSRespRoleResult result);

		public void onFailure(Exception e, String msg);
	}

	/**
	 * Listener for queryRecoServers results.
	 */
	public interface HServerRecoBack {
		public void onSuccess(GSRespServerRecoResult result);

		public void onFailure(Exception e, String msg);
	}

	/**
	 * Listener for the three queryAppointServers overloads.
	 */
	public interface HServerAppointBack {
		public void onSuccess(GSRespServerAppointResult result);

		public void onFailure(Exception e, String msg);
	}

}
