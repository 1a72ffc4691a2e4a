/*
 * Singleton controller that keeps a local role database (GSDBUtil), a remote HTTPS service
 * (GSHttpsUtil) and a server-list cache (CacheUtils) in step for game roles and game servers. Most
 * public methods read or write local rows first, then start asynchronous requests. The callbacks
 * of those requests update local rows and translate server retCodes (0, 401, 402, 200, 300, 900,
 * 901 and others) into caller codes (1, 0, -616, -610, -611, -613, -614, -602, -601). The two role
 * queries share timeStampCache, keyed by a caller flag, so that a repeated request inside a time
 * window is skipped. TAKT_TIME, set through setUpdateInterval, sizes both the last-login window
 * and the upload throttle in updateRole. The server-list queries consult the cache before the
 * request, save successful results into it and fall back to it when the network fails.
 * queryRecoServers chains into queryReco, which merges recommendation styles into the list before
 * delivering it.
 */
package com.elvano.gserver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elvano.android.framework.util.LogUtils;
import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.entity.GSRespRoleResult;
import com.elvano.gserver.entity.GSRespServerAppointResult;
import com.elvano.gserver.entity.GSRespServerItem;
import com.elvano.gserver.entity.GSRespServerRecoResult;
import com.elvano.gserver.entity.GSRespServerResult;
import com.elvano.gserver.entity.GSResqRole;
import com.elvano.gserver.utils.CacheUtils;
import com.elvano.gserver.utils.GSConvert;
import com.elvano.gserver.utils.GSDBUtil;
import com.elvano.gserver.utils.GSHttpsUtil;
import com.elvano.gserver.utils.GSHttpsUtil.HRoleBack;
import com.elvano.gserver.utils.GSHttpsUtil.HServerAppointBack;
import com.elvano.gserver.utils.GSHttpsUtil.HServerBack;
import com.elvano.gserver.utils.GSHttpsUtil.HServerRecoBack;
import com.elvano.gserver.utils.GSTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSController {
	/**
	 * Created lazily by getInstance; the private constructor means this is the only instance.
	 */
	private static GSController instance;

	/**
	 * Interval in seconds. It is static, so setUpdateInterval changes it for every caller.
	 * queryLastLogin compares it in milliseconds (TAKT_TIME * 1000), while updateRole compares it
	 * in seconds against second-based timestamps.
	 */
	private static int TAKT_TIME = 60;// s

	/**
	 * Maps a caller-supplied flag to the System.currentTimeMillis() value of the last role request
	 * started for it. queryGameRoles and queryLastLogin both read and write this map, so passing
	 * the same flag to both makes them share one timestamp.
	 */
	private Map<String, Long> timeStampCache;

	private GSController() {
		// Starts empty, so the first call with any flag always goes to the network.
		timeStampCache = new HashMap<String, Long>();
	}

	/**
	 * Synchronized so that concurrent first calls still construct a single GSController.
	 */
	public static synchronized GSController getInstance() {
		if (instance == null) {
			instance = new GSController();
		}

		return instance;
	}

	/**
	 * Saves the new role locally with its created flag set, then uploads every row queryUpdateData
	 * returns for this game and operator, not only this role. On retCode 0 those rows go to
	 * saveUpdated with true. On any failure they are left as they were, so a later upload from
	 * updateRole or a role query can pick them up again.
	 */
	public void createRole(final Context context, final GSGameRole role, final long currentTime, final boolean isGuest) {
		GSDBRole createRole = GSConvert.gameRole2Data(role, currentTime, GSTools.getDeviceId(context), isGuest, false);
		createRole.setCreated(true);
		// The save must finish before queryUpdateData runs, so that the new role is among the rows
		// that get uploaded.
		GSDBUtil.getInstance(context).saveOrUpdate(createRole, true);

		// 上报
		final List<GSDBRole> datas = GSDBUtil.getInstance(context).queryUpdateData(role.getGameId(), role.getOpId());
		if (datas != null && datas.size() > 0) {
			GSHttpsUtil.getInstance().updateRoles(role.getGameId(), role.getOpId(), isGuest, datas, new HRoleBack() {

				@Override
				public void onSuccess(GSRespRoleResult resp) {
					if (resp == null) {
						LogUtils.e("更新失败，返回的对象为空");
					} else {
						if (resp.getRetCode() == 0) {
							GSDBUtil.getInstance(context).saveUpdated(datas, true);
						} else {
							LogUtils.e("更新失败:" + resp.getRetCode() + "," + resp.getRetMsg());
						}
					}
				}

				@Override
				public void onFailure(Exception e, String errorMsg) {
					LogUtils.e("访问失败:" + errorMsg);
				}
			});
		} else {
			// Reached only when queryUpdateData returns nothing right after a save; the situation
			// is logged and nothing else happens.
			LogUtils.e("出错了，肯定至少有一条数据的");
		}
	}

	/**
	 * Deletes a role on the server. On retCode 0 it removes the local row, stores every role the
	 * delete response returns and reports success. It then refreshes the legal flags in the
	 * background for the servers of those roles. A 401 also counts as success: the local row is
	 * removed and the callback gets "无数据". Every other outcome is mapped to a negative code, and
	 * only when a callback was given.
	 */
	public void deleteRole(final Context context, final GSGameRole role, final boolean isGuest, final GSDeleteCallBack callback) {
		GSHttpsUtil.getInstance().deleteRole(role, isGuest, new HRoleBack() {

			@Override
			public void onSuccess(GSRespRoleResult resp) {
				if (resp != null && resp.getRetCode() == 0) {
					// 删除本地对应的role信息然后更新最新的
					GSDBUtil.getInstance(context)
							.deleteRole(GSConvert.gameRole2Data(role, System.currentTimeMillis() / 1000, GSTools.getDeviceId(context), isGuest, true));

					List<GSResqRole> backRoles = resp.getData();
					// Collects the server ID of each returned role, e.g. ["3","5"]. When the
					// response holds no roles it stays as "[]" and is still sent to
					// queryAppointServers.
					JSONArray serverIds = new JSONArray();
					if (backRoles != null && backRoles.size() > 0) {
						List<GSDBRole> resqRoles = new ArrayList<GSDBRole>();
						int roleSize = backRoles.size();
						for (int i = 0; i < roleSize; i++) {
							GSResqRole resqRole = backRoles.get(i);
							GSDBRole dbRole = GSConvert.reqRole2Data(role.getGameId(), role.getOpId(), role.getUserId(), GSTools.getDeviceId(context),
									isGuest, resqRole, true);
							resqRoles.add(dbRole);
							serverIds.put(backRoles.get(i).getServerId());
						}

						// Saves the server's view of the remaining roles after the deleted one has
						// been removed locally.
						GSDBUtil.getInstance(context).saveOrUpdate(resqRoles);
					}

					// Success is reported before the legal flags are refreshed, so the caller can
					// read stale flags for a short time. A failure of that refresh is ignored
					// below.
					if (callback != null) {
						callback.onComplete(true, 1, "success");
					}

					// Sends the server IDs as a JSON array string. Every ID the response lists is
					// passed to updateLegal for this user.
					GSHttpsUtil.getInstance().queryAppointServers(role.getGameId(), role.getOpId(), serverIds.toString(), new HServerAppointBack() {

						@Override
						public void onSuccess(GSRespServerAppointResult resp) {
							if (resp != null && resp.getRetCode() == 0) {
								List<String> serverApointids = resp.getData();
								if (serverApointids != null && !serverApointids.isEmpty()) {
									for (String id : serverApointids) {
										GSDBUtil.getInstance(context).updateLegal(role.getGameId(), role.getOpId(), role.getUserId(), id);
									}
								}
							}
						}

						@Override
						public void onFailure(Exception e, String errorMsg) {
							// 不处理，用户无感知
						}
					});
				} else if (resp != null && 401 == resp.getRetCode()) {
					// 1、本地删除客户端保存的角色信息
					GSDBUtil.getInstance(context).deleteRole(GSConvert.gameRole2Data(role, System.currentTimeMillis() / 1000, GSTools.getDeviceId(context), isGuest, true));

					// 2、回调告知删除具体逻辑
					if (callback != null) {
						callback.onComplete(true, 1, "无数据");
					}
				} else if (null != callback) {
					// -1 stands for a null response. It matches none of the known codes, so a null
					// response ends as -602. Example: retCode 900 gives -613 and retCode 404 gives
					// -602.
					int code = -1;
					if (resp != null) {
						code = resp.getRetCode();
					}
					LogUtils.e("删除失败" + code + "," + (resp != null ? resp.getRetMsg() : null));
					if (300 == code) {// 内部服务错误
						callback.onComplete(false, -611, "内部服务错误");
					} else if (200 == code) {// 参数错误
						callback.onComplete(false, -610, "请求参数错误");
					} else if (900 == code) {// 签名错误
						callback.onComplete(false, -613, "签名错误");
					} else if (901 == code) {// 签名超时
						callback.onComplete(false, -614, "签名超时");
					} else {
						callback.onComplete(false, -602, "请求返回错误");
					}
				}
			}

			@Override
			public void onFailure(Exception e, String errorMsg) {
				// A transport failure always maps to -601 and carries the library's error message
				// rather than a fixed text.
				LogUtils.e("删除失败" + errorMsg);
				if (null != callback) {
					callback.onComplete(false, -601, errorMsg);
				}
			}

		});
	}

	/**
	 * 删除一个确定userid、langs、服务器信息的角色
	 * @param context
	 * @param role GSGameRole
	 * @param isGuest boolean 是否游客
	 * @param callback GSDeleteCallBack
	 * 支持的响应码：1, -601, -602, -610, -611, -613, -614
	 */
	public void deleteRoleNew(final Context context, final GSGameRole role, final boolean isGuest, final GSDeleteCallBack callback) {
		// 1、删除服务端指定角色
		GSHttpsUtil.getInstance().deleteRoleNew(role, isGuest, new HRoleBack() {
			// Unlike deleteRole, success here does not rely on roles embedded in the delete
			// response. It fetches the user's full role list with queryRolesForUid and only
			// reports the outcome once that second request has finished.
			@Override
			public void onSuccess(GSRespRoleResult resp) {
				// Only retCode 0 removes the local row before the list is fetched again. If that
				// fetch fails, the local row is already gone while the callback receives an error.
				if (resp != null && resp.getRetCode() == 0) {
					// 1、本地删除客户端保存的角色信息
					GSDBUtil.getInstance(context).deleteRole(GSConvert.gameRole2Data(role, System.currentTimeMillis() / 1000, GSTools.getDeviceId(context), isGuest, true));

					// 2、获取所有的角色信息，更新客户端角色信息
					GSHttpsUtil.getInstance().queryRolesForUid(role.getGameId(), role.getUserId(), role.getOpId(), isGuest, new HRoleBack() {

						@Override
						public void onSuccess(GSRespRoleResult resp) {
							if (resp != null && resp.getRetCode() == 0) {
								// 更新数据到本地缓存
								LogUtils.d("queryGameRoles|获取数据成功");
								List<GSResqRole> backRoles = resp.getData();
								// Server IDs of the refreshed roles, sent later to
								// queryAppointServers as a JSON array string.
								JSONArray servers = new JSONArray();
								if (backRoles != null && backRoles.size() > 0) {
									List<GSDBRole> resqRoles = new ArrayList<GSDBRole>();
									int roleSize = backRoles.size();
									for (int i = 0; i < roleSize; i++) {
										GSResqRole resqRole = backRoles.get(i);
										GSDBRole dbRole = GSConvert.reqRole2Data(role.getGameId(), role.getOpId(), role.getUserId(), GSTools.getDeviceId(context),
												isGuest, resqRole, true);
										resqRoles.add(dbRole);
										servers.put(backRoles.get(i).getServerId());
									}

									// Stores the refreshed roles after the local delete, so the
									// deleted role is not written back unless the server still
									// lists it.
									GSDBUtil.getInstance(context).saveOrUpdate(resqRoles);
								}

								// 3、回调告知删除结果
								if (callback != null) {
									// Success is reported as soon as the refreshed list is stored;
									// the legal-flag refresh below runs afterwards and cannot
									// change this result.
									callback.onComplete(true, 1, "success");
									LogUtils.d("deleteRoleNew 成功");
								}

								// 4、后台恢复牵连数据
								GSHttpsUtil.getInstance().queryAppointServers(role.getGameId(), role.getOpId(), servers.toString(), new HServerAppointBack() {

									@Override
									public void onSuccess(GSRespServerAppointResult resp) {
										// 本地更新合法数据
										if (resp != null && resp.getRetCode() == 0) {
											List<String> serverApointids = resp.getData();
											if (serverApointids != null && !serverApointids.isEmpty()) {
												for (String id : serverApointids) {
													GSDBUtil.getInstance(context).updateLegal(role.getGameId(), role.getOpId(), role.getUserId(), id);
												}
												LogUtils.d("deleteRoleNew queryAppointServers 成功");
											}
										}
									}

									@Override
									public void onFailure(Exception e, String errorMsg) {
										// 删除结果已经回调，刷新失败不再回调
										LogUtils.d("queryAppointServers| failure:" + errorMsg);
									}
								});
							} else if (resp != null && 401 == resp.getRetCode()) {
								// 1、本地删除客户端保存的角色信息
								GSDBUtil.getInstance(context).deleteRole(GSConvert.gameRole2Data(role, System.currentTimeMillis() / 1000, GSTools.getDeviceId(context), isGuest, true));

								// 2、回调告知删除结果
								if (callback != null) {
									// A 401 from the refresh means the user has no roles left,
									// which still counts as a successful delete.
									callback.onComplete(true, 1, "无数据");
								}
							} else if (null == callback) {
								// 无回调，不需要告知删除结果
							} else if (resp == null || 300 == resp.getRetCode()) {
								// In this branch a null response maps to -611. In the outer delete
								// branch, a null response gives code -1 and ends as -602.
								callback.onComplete(false, -611, "内部服务错误");
							} else if (200 == resp.getRetCode()) {
								callback.onComplete(false, -610, "请求参数错误");
							} else if (900 == resp.getRetCode()) {
								callback.onComplete(false, -613, "签名错误");
							} else if (901 == resp.getRetCode()) {
								callback.onComplete(false, -614, "签名超时");
							} else {
								callback.onComplete(false, -602, "请求返回错误");
							}
						}

						@Override
						public void onFailure(Exception e, String errorMsg) {
							LogUtils.d("queryGameRoles|query roles failure:" + errorMsg);
							LogUtils.e("删除失败" + errorMsg);
							if (null != callback) {
								// When the refresh request fails, the delete already done on the
								// server is reported as -601.
								callback.onComplete(false, -601, errorMsg);
							}
						}
					});
				} else if (resp != null && 401 == resp.getRetCode()) {
					// 1、本地删除客户端保存的角色信息
					GSDBUtil.getInstance(context).deleteRole(GSConvert.gameRole2Data(role, System.currentTimeMillis() / 1000, GSTools.getDeviceId(context), isGuest, true));

					// 2、回调告知删除结果
					if (callback != null) {
						callback.onComplete(true, 1, "无数据");
					}
				} else if (null != callback) {
					int code = -1;
					if (resp != null) {
						code = resp.getRetCode();
					}
					LogUtils.e("删除失败" + code + "," + (resp != null ? resp.getRetMsg() : null));
					if (300 == code) {// 内部服务错误
						callback.onComplete(false, -611, "内部服务错误");
					} else if (200 == code) {// 参数错误
						callback.onComplete(false, -610, "请求参数错误");
					} else if (900 == code) {// 签名错误
						callback.onComplete(false, -613, "签名错误");
					} else if (901 == code) {// 签名超时
						callback.onComplete(false, -614, "签名超时");
					} else {
						callback.onComplete(false, -602, "请求返回错误");
					}
				}
			}

			@Override
			public void onFailure(Exception e, String errorMsg) {
				LogUtils.e("删除失败" + errorMsg);
				if (null != callback) {
					callback.onComplete(false, -601, errorMsg);
				}
			}
		});
	}

	/**
	 * Records the login time locally first, in seconds, and then reports it to the server. The
	 * local write does not depend on the upload result, and queryLastLogin later sorts roles by
	 * this time. The server's answer is only logged.
	 */
	public void enterGame(final Context context, final GSGameRole role, final boolean isGuest) {
		final long currentTime = System.currentTimeMillis() / 1000;
		GSDBUtil.getInstance(context).saveLoginTime(role.getGameId(), role.getOpId(), role.getUserId(), role.getServerId(), role.getRoleId(), currentTime);

		// 上报进入游戏时间
		GSHttpsUtil.getInstance().updateLoginTime(role, isGuest, currentTime, new HRoleBack() {

			@Override
			public void onSuccess(GSRespRoleResult resp) {
				if (resp == null) {
					LogUtils.e("进入游戏返回的对象为空");
				} else {
					LogUtils.e("enterGame success" + resp.getRetCode());
				}
			}

			@Override
			public void onFailure(Exception e, String errorMsg) {
				LogUtils.e("enterGame failed" + errorMsg);
			}
		});
	}

	/**
	 * Delivers the legal roles stored locally at once, then refreshes from the server unless the
	 * same flag started a request less than 10 s ago. The server roles replace the local set, and
	 * a legal-server query then flags the rows that match. The callback is called without a null
	 * check, so it must be non-null. Most errors reach onFailure only when there were no local
	 * rows to deliver first.
	 */
	public void queryGameRoles(final Context context, final String gameId, final String opId, final String userId, final String langs, final boolean isGuest, String flag,
			String serverVersion, String extra, final GSRolesCallBack callback) {
		// 本地更新数据
		List<GSDBRole> roleDbList = GSDBUtil.getInstance(context).queryLegalData(gameId, opId, userId, isGuest);
		if (roleDbList != null && roleDbList.size() > 0) {
			int size = roleDbList.size();
			List<GSGameRole> gameRoles = new ArrayList<GSGameRole>();
			for (int i = 0; i < size; i++) {
				GSGameRole dbRole = GSConvert.data2GameRole(roleDbList.get(i));
				gameRoles.add(dbRole);
			}
			// Local legal roles are delivered at once. When none of the roles the server returns is
			// on a legal server, onFailure still follows even though local rows exist, so the
			// caller may receive onSuccess followed by onFailure.
			callback.onSuccess(gameRoles);

			// The throttle applies only when local rows exist; with none, the request is always
			// sent. The 10000 ms window is fixed here and does not follow TAKT_TIME. Example: flag
			// "A" stored at t and a second call at t+8000 ms with local rows returns right after
			// onSuccess.
			if (!TextUtils.isEmpty(flag) && timeStampCache.containsKey(flag)) {
				long lastClickStartTime = timeStampCache.get(flag);
				// 两次点击时间小于 10 秒， 不发请求，使用缓存
				if (System.currentTimeMillis() - lastClickStartTime <= 10000) {
					LogUtils.d("queryGameServers,10s内的再次点击不发起网络请求");
					return;
				}
			}
		}

		// The timestamp is stored before the request and whatever its outcome, so a failed request
		// still throttles the next call. An empty or null flag is stored as well but is never
		// checked, because the check above requires a non-empty flag.
		timeStampCache.put(flag, System.currentTimeMillis());
		GSHttpsUtil.getInstance().queryRolesForUid(gameId, userId, opId, isGuest, new HRoleBack() {
			@Override
			public void onSuccess(GSRespRoleResult resp) {
				if (resp != null && resp.getRetCode() == 0) {
					// 更新数据到本地缓存
					LogUtils.d("queryGameRoles|获取数据成功");
					List<GSResqRole> backRoles = resp.getData();
					if (backRoles != null && backRoles.size() > 0) {
						int roleSize = backRoles.size();
						List<GSDBRole> resqRoles = new ArrayList<GSDBRole>();
						JSONArray servers = new JSONArray();
						for (int i = 0; i < roleSize; i++) {
							GSResqRole resqRole = backRoles.get(i);
							GSDBRole dbRole = GSConvert.reqRole2Data(gameId, opId, userId, GSTools.getDeviceId(context), isGuest, resqRole, true);
							resqRoles.add(dbRole);
							servers.put(backRoles.get(i).getServerId());
						}

						// 清除该账户下多余的角色数据
						GSDBUtil.getInstance(context).clearRoles(gameId, opId, userId, isGuest, resqRoles);
						GSDBUtil.getInstance(context).saveOrUpdate(resqRoles);
						// This overload also passes langs, serverVersion and extra, unlike the
						// delete paths, which send only the server IDs.
						GSHttpsUtil.getInstance().queryAppointServers(gameId, opId, servers.toString(), langs, serverVersion, extra, new HServerAppointBack() {

							@Override
							public void onSuccess(GSRespServerAppointResult resp) {
								if (resp != null && resp.getRetCode() == 0) {
									List<String> serverApointids = resp.getData();
									if (serverApointids != null && !serverApointids.isEmpty()) {
										// Shadows the outer backRoles. It gathers the rows that
										// updateLegal returns for each legal server ID.
										List<GSDBRole> backRoles = new ArrayList<GSDBRole>();
										for (String id : serverApointids) {
											Log.d("ddd", "server:" + id);
											// Logs each legal server ID under the tag "ddd" before
											// updating it.
											List<GSDBRole> roles = GSDBUtil.getInstance(context).updateLegal(gameId, opId, userId, id);
											if (roles != null && !roles.isEmpty()) {
												backRoles.addAll(roles);
											}
										}

										if (backRoles.size() <= 0) {
											// 当前网络返回的数据跟历史缓存数据不匹配
											callback.onFailure(-602, "请求返回错误");
											LogUtils.d("backRoles" + resp.toString());
										} else {
											// A result is delivered here only when nothing was
											// delivered from the local rows. This keeps a caller
											// who already received onSuccess from getting a second
											// one.
											if (roleDbList == null || roleDbList.size() <= 0) {
												List<GSGameRole> gameRoles = new ArrayList<GSGameRole>();
												for (GSDBRole role : backRoles) {
													gameRoles.add(GSConvert.data2GameRole(role));
												}
												callback.onSuccess(gameRoles);
											}
										}
									} else {
										if (roleDbList == null || roleDbList.size() <= 0) {
											// 后端返回服务器数据为空，异常数据
											callback.onFailure(-602, "请求返回错误");
										}
									}
								} else {
									// With local rows already delivered, a failed legal-server
									// query stays silent.
									if (roleDbList != null && roleDbList.size() > 0) {
										// 本地数据已经更新了,不需要做额外的处理
										return;
									} else if (resp == null || 300 == resp.getRetCode()) {
										callback.onFailure(-611, "内部服务错误");
									} else if (200 == resp.getRetCode()) {
										callback.onFailure(-610, "请求参数错误");
									} else if (900 == resp.getRetCode()) {
										callback.onFailure(-613, "签名错误");
									} else if (901 == resp.getRetCode()) {
										callback.onFailure(-614, "签名超时");
									} else if (402 == resp.getRetCode()) {
										callback.onFailure(-616, "风控拒绝");
									} else if (401 == resp.getRetCode()) {
										// A 401 maps to code 0, meaning empty rather than an
										// error, as it does for the role query.
										callback.onFailure(0, "角色数据为空");
									} else {
										callback.onFailure(-602, "请求返回错误");
									}
								}
							}

							@Override
							public void onFailure(Exception e, String errorMsg) {
								// A network failure of the legal-server query is reported only
								// when nothing was delivered earlier.
								if (roleDbList == null || roleDbList.size() <= 0) {
									callback.onFailure(-601, "网络出错啦");
								}
							}
						});

						// 上报角色数据
						List<GSDBRole> updateDatas = GSDBUtil.getInstance(context).queryUpdateData(gameId, opId);
						if (updateDatas == null || updateDatas.size() <= 0) {
							LogUtils.e("没有需要上传的数据");
							// This return only ends the role callback; the legal-server request
							// above is already on its way.
							return;
						}
						GSHttpsUtil.getInstance().updateRoles(gameId, opId, isGuest, updateDatas, new HRoleBack() {

							@Override
							public void onSuccess(GSRespRoleResult resp) {
								if (resp == null) {
									LogUtils.e("更新失败，返回的对象为空");
								} else {
									if (resp.getRetCode() == 0) {
										// Rows are passed to saveUpdated with true only when the
										// upload returns retCode 0.
										GSDBUtil.getInstance(context).saveUpdated(updateDatas, true);
									} else {
										LogUtils.e("更新失败:" + resp.getRetCode() + "," + resp.getRetMsg());
									}
								}
							}

							@Override
							public void onFailure(Exception e, String errorMsg) {
								LogUtils.e("访问失败:" + errorMsg);
							}
						});
					} else {
						// 后端返回角色数据为空，本地数据也为空
						if (roleDbList == null || roleDbList.size() <= 0) {
							// A success with an empty role list counts as an error only when there
							// were no local rows either.
							callback.onFailure(-602, "后端返回成功，但是没数据，异常");
						}
					}
				} else {
					if (resp != null && 401 == resp.getRetCode()) {
						// 清除该账户下多余的角色数据
						GSDBUtil.getInstance(context).clearRoles(gameId, opId, userId, isGuest, null);
						if (roleDbList == null || roleDbList.size() <= 0) {
							// Code 0 means "no roles", not a failure of the request.
							callback.onFailure(0, "角色数据为空");
						}
					} else if (roleDbList != null && roleDbList.size() > 0) {
						// 本地数据已经更新了,不需要做额外的处理
						return;
					} else if (resp == null || 300 == resp.getRetCode()) {
						callback.onFailure(-611, "内部服务错误");
					} else if (200 == resp.getRetCode()) {
						callback.onFailure(-610, "请求参数错误");
					} else if (900 == resp.getRetCode()) {
						callback.onFailure(-613, "签名错误");
					} else if (901 == resp.getRetCode()) {
						callback.onFailure(-614, "签名超时");
					} else {
						callback.onFailure(-602, "请求返回错误");
					}
				}
			}

			@Override
			public void onFailure(Exception e, String errorMsg) {
				LogUtils.d("queryGameRoles|query roles failure:" + errorMsg);
				if (roleDbList == null || roleDbList.size() <= 0) {
					callback.onFailure(-601, "网络出错啦");
				}
			}
		});
	}

	/**
	 * Returns the server list from the cache when CacheUtils.isCallBackData answers it before any
	 * request. Otherwise it queries the server, saves a successful result and delivers its
	 * totalCount and list. When the answer has no data, or the request fails, it tries the cache
	 * again, this time with the last flag true. osType fills the argument that queryRecoServers
	 * fills with serverVersion.
	 */
	public void queryGameServers(final Context context, final String gameId, final String opId, final String langs, final int quantity, final int cnt, final String osType,
			final GServerCallBack callback, final String readFlags) {
		// When isCallBackData returns true it has already invoked the callback, so this method
		// must return without a request.
		if (CacheUtils.isCallBackData(context, gameId, opId, langs, quantity, cnt, readFlags, callback, false)) {
			LogUtils.d("queryGameServers,发起请求前使用缓存返回了数据");
			return;
		}

		GSHttpsUtil.getInstance().queryServers(gameId, opId, langs, quantity, cnt, osType, readFlags, new HServerBack() {
			@Override
			public void onSuccess(GSRespServerResult resp) {
				if (resp == null) {
					callback.onFailure(-611, "访问服务器出错");
				} else {
					if (resp.getRetCode() == 0) {
						if (resp.getData() == null) {
							Log.e("onSuccess", "resp.getData()==null");
							// A success code with no data first tries the cache and only reports
							// -611 if the cache cannot answer.
							if (CacheUtils.isCallBackData(context, gameId, opId, langs, quantity, cnt, readFlags, callback, true)) {
								LogUtils.d("queryGameServers,resp.getData()==null使用缓存返回了数据");
								return;
							}

							callback.onFailure(-611, "访问服务器出错");
							return;
						}

						List<String> servers = resp.getData().getList();

						// The result is cached before delivery, so an exception in the callback
						// does not lose the cached copy.
						CacheUtils.saveGSRespServerResult(context, gameId, opId, langs, quantity, cnt, readFlags, resp);

						callback.onSuccess(resp.getData().getTotalCount(), servers);

					} else {
						// A 401 reports code 0 and then removes the cached list, so a later
						// pre-request cache check cannot answer from stale data.
						if (401 == resp.getRetCode()) {
							callback.onFailure(0, "无数据");
							CacheUtils.deleteCache(context, gameId, opId, langs, quantity, cnt, readFlags);
						} else if (402 == resp.getRetCode()) {
							callback.onFailure(-616, "风控拒绝");
						} else if (300 == resp.getRetCode()) {
							callback.onFailure(-611, "内部服务错误");
						} else if (200 == resp.getRetCode()) {
							callback.onFailure(-610, "请求参数错误");
						} else if (900 == resp.getRetCode()) {
							callback.onFailure(-613, "签名错误");
						} else if (901 == resp.getRetCode()) {
							callback.onFailure(-614, "签名超时");
						} else {
							callback.onFailure(-602, "请求返回错误");
						}
					}
				}
			}

			@Override
			public void onFailure(Exception e, String errorMsg) {
				// A transport failure is hidden from the caller whenever the cache can answer;
				// otherwise the caller gets -601 with the error message.
				if (CacheUtils.isCallBackData(context, gameId, opId, langs, quantity, cnt, readFlags, callback, true)) {
					LogUtils.d("queryGameServers,请求异常网络问题？使用缓存返回了数据");
					return;
				}

				LogUtils.w("queryGameServers failed: " + errorMsg + "\n" + Log.getStackTraceString(e));
				callback.onFailure(-601, errorMsg);
			}
		});
	}

	/**
	 * 获取上次登录游戏角色信息，间隔内再次请求直接返回本地缓存数据，否则请求网络进行更新后给出回调
	 * @param context
	 * @param gameId
	 * @param opId
	 * @param userId
	 * @param langs
	 * @param isGuest
	 * @param flag
	 * @param serverVersion
	 * @param extra
	 * @param callback
	 */
	public void queryLastLogin(final Context context, final String gameId, final String opId, final String userId, final String langs, final boolean isGuest, String flag,
			String serverVersion, String extra, final GSRolesCallBack callback) {
		// 本地缓存更新数据
		final List<GSDBRole> roleDbList = GSDBUtil.getInstance(context).queryLegalData(gameId, opId, userId, isGuest);
		// Within TAKT_TIME of the last request for the same flag, the first local legal row is
		// returned without a request. If there are no local rows, it falls through and sends the
		// request anyway, which also resets the timestamp.
		if (!TextUtils.isEmpty(flag) && timeStampCache.containsKey(flag)) {
			long lastClickStartTime = timeStampCache.get(flag);
			// 两次点击时间小于 TAKT_TIME 秒， 不发请求，使用缓存
			if (System.currentTimeMillis() - lastClickStartTime <= TAKT_TIME * 1000) {
				LogUtils.d("queryLastLogin,60s内的再次点击不发起网络请求");
				if (roleDbList != null && roleDbList.size() > 0) {
					List<GSGameRole> gameRoles = new ArrayList<GSGameRole>();
					// The cached path returns roleDbList.get(0) unsorted, so which role comes back
					// depends on the order queryLegalData uses. The network path sorts by login
					// time instead.
					GSGameRole dbRole = GSConvert.data2GameRole(roleDbList.get(0));
					gameRoles.add(dbRole);
					LogUtils.d("本地缓存的数据");
					callback.onSuccess(gameRoles);
					return;
				}
			}
		}

		LogUtils.d("queryLastLogin:本地缓存时间");
		// Stored before the request, even when the request later fails.
		timeStampCache.put(flag, System.currentTimeMillis());
		GSHttpsUtil.getInstance().queryRolesForUid(gameId, userId, opId, isGuest, new HRoleBack() {
			@Override
			public void onSuccess(GSRespRoleResult resp) {
				if (resp != null && resp.getRetCode() == 0) {
					// 更新数据到本地缓存
					LogUtils.d("queryGameRoles|获取数据成功");
					List<GSResqRole> backRoles = resp.getData();
					if (backRoles != null && backRoles.size() > 0) {
						int roleSize = backRoles.size();
						List<GSDBRole> resqRoles = new ArrayList<GSDBRole>();
						JSONArray servers = new JSONArray();
						for (int i = 0; i < roleSize; i++) {
							GSResqRole resqRole = backRoles.get(i);
							GSDBRole dbRole = GSConvert.reqRole2Data(gameId, opId, userId, GSTools.getDeviceId(context), isGuest, resqRole, true);
							resqRoles.add(dbRole);
							servers.put(backRoles.get(i).getServerId());
						}

						// 清除该账户下多余的角色数据
						GSDBUtil.getInstance(context).clearRoles(gameId, opId, userId, isGuest, resqRoles);
						GSDBUtil.getInstance(context).saveOrUpdate(resqRoles);
						GSHttpsUtil.getInstance().queryAppointServers(gameId, opId, servers.toString(), langs, serverVersion, extra, new HServerAppointBack() {

							@Override
							public void onSuccess(GSRespServerAppointResult resp) {
								if (resp != null && resp.getRetCode() == 0) {
									List<String> serverApointids = resp.getData();
									if (serverApointids != null && !serverApointids.isEmpty()) {
										List<GSDBRole> backRoles = new ArrayList<GSDBRole>();
										for (String id : serverApointids) {
											List<GSDBRole> roles = GSDBUtil.getInstance(context).updateLegal(gameId, opId, userId, id);
											if (roles != null && !roles.isEmpty()) {
												backRoles.addAll(roles);
											} else {
												LogUtils.d("queryLastLogin updateLegal backRoles可能为空");
											}
										}

										// None of the legal server IDs matched a stored role, so
										// there is no role to return.
										if (backRoles.size() <= 0) {
											// 当前网络返回的数据跟历史缓存数据不匹配
											callback.onFailure(-602, "请求返回错误");
											LogUtils.d("backRoles == null " + resp.toString());
										} else {
											// Sorts by login time, newest first, and returns only
											// the first role. Example: times 100, 300, 200 become
											// 300, 200, 100, and the role with 300 is returned.
											// Ties compare as 0, and Collections.sort is stable,
											// so tied rows keep the order updateLegal produced.
											Collections.sort(backRoles, new Comparator<GSDBRole>() {

												@Override
												public int compare(GSDBRole lh, GSDBRole rh) {
													if (lh.getLoginTime() > rh.getLoginTime()) {
														return -1;
													} else if (lh.getLoginTime() == rh.getLoginTime()) {
														return 0;
													} else {
														return 1;
													}
												}
											});

											List<GSGameRole> gameRoles = new ArrayList<GSGameRole>();
											GSGameRole dbRole = GSConvert.data2GameRole(backRoles.get(0));
											gameRoles.add(dbRole);
											callback.onSuccess(gameRoles);
										}
									} else {
										// 后端返回服务器数据为空，异常数据
										callback.onFailure(-602, "请求返回错误");
									}
								} else {
									// Here every error code reaches the caller, whether or not
									// local rows exist; only a network failure of this query falls
									// back to local data.
									if (resp == null || 300 == resp.getRetCode()) {
										callback.onFailure(-611, "内部服务错误");
									} else if (200 == resp.getRetCode()) {
										callback.onFailure(-610, "请求参数错误");
									} else if (900 == resp.getRetCode()) {
										callback.onFailure(-613, "签名错误");
									} else if (901 == resp.getRetCode()) {
										callback.onFailure(-614, "签名超时");
									} else if (402 == resp.getRetCode()) {
										callback.onFailure(-616, "风控拒绝");
									} else if (401 == resp.getRetCode()) {
										callback.onFailure(0, "角色数据为空");
									} else {
										callback.onFailure(-602, "请求返回错误");
									}
								}
							}

							@Override
							public void onFailure(Exception e, String errorMsg) {
								if (roleDbList == null || roleDbList.size() <= 0) {
									LogUtils.d("queryGameRoles|query roles failure:queryAppointServers" + errorMsg);
									callback.onFailure(-601, "网络出错啦");
								} else {
									// Falls back to the roleDbList captured before the request,
									// not to the rows as they stand after clearRoles and
									// saveOrUpdate.
									callBackLocalLastLogin(roleDbList, callback);
								}
							}
						});

						// 上报角色数据
						List<GSDBRole> updateDatas = GSDBUtil.getInstance(context).queryUpdateData(gameId, opId);
						if (updateDatas == null || updateDatas.size() <= 0) {
							LogUtils.e("没有需要上传的数据");
							return;
						}
						GSHttpsUtil.getInstance().updateRoles(gameId, opId, isGuest, updateDatas, new HRoleBack() {

							@Override
							public void onSuccess(GSRespRoleResult resp) {
								if (resp == null) {
									LogUtils.e("更新失败，返回的对象为空");
								} else {
									if (resp.getRetCode() == 0) {
										GSDBUtil.getInstance(context).saveUpdated(updateDatas, true);
									} else {
										LogUtils.e("更新失败:" + resp.getRetCode() + "," + resp.getRetMsg());
									}
								}
							}

							@Override
							public void onFailure(Exception e, String errorMsg) {
								LogUtils.e("访问失败:" + errorMsg);
							}
						});
					} else {
						// 后端返回角色数据为空，本地数据也为空
						if (roleDbList == null || roleDbList.size() <= 0) {
							callback.onFailure(-602, "后端返回成功，但是没数据，异常");
						} else {
							// An empty server list with local rows still returns the first local
							// row.
							callBackLocalLastLogin(roleDbList, callback);
						}
					}
				} else {
					if (resp != null && 401 == resp.getRetCode()) {
						// 清除该账户下多余的角色数据
						GSDBUtil.getInstance(context).clearRoles(gameId, opId, userId, isGuest, null);
						if (roleDbList == null || roleDbList.size() <= 0) {
							callback.onFailure(0, "角色数据为空");
						} else {
							callBackLocalLastLogin(roleDbList, callback);
						}
					} else if (roleDbList != null && roleDbList.size() > 0) {
						// 网络返回错误，返回本地缓存的数据
						callBackLocalLastLogin(roleDbList, callback);
					} else if (resp == null || 300 == resp.getRetCode()) {
						callback.onFailure(-611, "内部服务错误");
					} else if (200 == resp.getRetCode()) {
						callback.onFailure(-610, "请求参数错误");
					} else if (900 == resp.getRetCode()) {
						callback.onFailure(-613, "签名错误");
					} else if (901 == resp.getRetCode()) {
						callback.onFailure(-614, "签名超时");
					} else {
						callback.onFailure(-602, "请求返回错误");
					}
				}
			}

			@Override
			public void onFailure(Exception e, String errorMsg) {
				LogUtils.d("queryGameRoles|query roles failure:" + errorMsg);
				if (roleDbList == null || roleDbList.size() <= 0) {
					callback.onFailure(-601, "网络出错啦");
				} else {
					callBackLocalLastLogin(roleDbList, callback);
				}
			}
		});
	}

	/**
	 * 网络没有给出结果时，返回本地缓存中最近登录的角色
	 */
	private void callBackLocalLastLogin(List<GSDBRole> roleDbList, GSRolesCallBack callback) {
		// roleDbList must be non-empty, since get(0) is called without a check. Every caller
		// checks this first. The row is converted as it is, with no sorting by login time.
		List<GSGameRole> gameRoles = new ArrayList<GSGameRole>();
		gameRoles.add(GSConvert.data2GameRole(roleDbList.get(0)));
		callback.onSuccess(gameRoles);
	}

	/**
	 * 获取触发策略推荐服的服务器信息
	 * @param context
	 * @param gameId
	 * @param opId
	 * @param langs
	 * @param quantity
	 * @param cnt
	 * @param resp 已经获取的服务器
	 * @param callback
	 */
	public void queryReco(final Context context, final String gameId, final String opId, final String langs, final int quantity, final int cnt, final GSRespServerResult resp,
			final GServerCallBack callback, final String readFlags) {
		// Fetches recommended servers for gameId and langs, then merges their new_style into the
		// already fetched list in resp. Every path, including transport failure, ends in
		// onSuccess. Only the successful merge re-saves the cache. resp and resp.getData() must be
		// non-null, because both are read without checks.
		GSHttpsUtil.getInstance().queryRecoServers(gameId, langs, new HServerRecoBack() {
			@Override
			public void onSuccess(GSRespServerRecoResult resReco) {
				List<String> servers = resp.getData().getList();
				if (resReco == null) {
					callback.onSuccess(resp.getData().getTotalCount(), servers);
				} else {
					if (resReco.getRetCode() == 0) {
						// No recommendations means the fetched list is delivered unchanged.
						if (resReco.getData() == null || resReco.getData().size() <= 0) {
							Log.e("queryReco onSuccess", "resp.getData()==null");
							callback.onSuccess(resp.getData().getTotalCount(), servers);
							return;
						}

						List<String> recos = resReco.getData();
						// Compares every server with every recommendation and parses both JSON
						// strings for each pair, so the work grows as servers × recommendations.
						for (int i = 0; i < servers.size(); i++) {
							for (int j = 0; j < recos.size(); j++) {

								JSONObject jsonServerItem;
								JSONObject jsonRecoItem;
								try {
									jsonServerItem = new JSONObject(servers.get(i));
									jsonRecoItem = new JSONObject(recos.get(j));

									// Only entries whose cover_style is "1" can be changed.
									// optString gives "" for a missing key, so such entries never
									// match.
									String flag = jsonServerItem.optString("cover_style");
									String serverId = jsonServerItem.optString("server_id");
									String recoServerId = jsonRecoItem.optString("serverId");
									String newStyle = jsonRecoItem.optString("new_style");
									if (flag.equals("1")) {
										// The two lists name the ID differently: server_id in the
										// server entry and serverId in the recommendation.
										// Example: {"server_id":"7","cover_style":"1"} and
										// {"serverId":"7","new_style":"hot"} give the server entry
										// "new_style":"hot".
										if (serverId.equals(recoServerId)) {
											// 覆盖数据
											jsonServerItem.put("new_style", newStyle);
											// Writes the re-serialised entry back at the same
											// index. A later recommendation with the same serverId
											// overwrites an earlier one, because the loops
											// continue over every pair.
											servers.set(i, jsonServerItem.toString());
										}
									}
								} catch (JSONException e) {
									// An unparsable pair is only printed; the merge goes on with
									// the next pair.
									e.printStackTrace();
								}
							}
						}

						GSRespServerItem data = resp.getData();
						// Stores the merged list back on the response so that the cache save below
						// writes it.
						data.setList(servers);
						resp.setData(data);

						// The merged list overwrites the plain list cached by queryRecoServers.
						CacheUtils.saveGSRespServerResult(context, gameId, opId, langs, quantity, cnt, readFlags, resp);
						callback.onSuccess(resp.getData().getTotalCount(), servers);
					} else {
						// 请求失败 取新服服务器数据中的内容
						callback.onSuccess(resp.getData().getTotalCount(), servers);
					}
				}
			}

			@Override
			public void onFailure(Exception e, String errorMsg) {
				LogUtils.w("queryRecoServers failed: " + errorMsg + "\n" + Log.getStackTraceString(e));
				// On transport failure the list fetched earlier is delivered as if no
				// recommendations existed.
				List<String> servers = resp.getData().getList();
				callback.onSuccess(resp.getData().getTotalCount(), servers);
			}
		});
	}

	/**
	 * Like queryGameServers, but with the recommendation merge added. The flag "0" skips the
	 * pre-request cache check and forces a network request. serverVersion is passed where
	 * queryGameServers passes osType.
	 */
	public void queryRecoServers(final Context context, final String gameId, final String opId, final String langs, final int quantity, final int cnt, String flag, String serverVersion,
			final GServerCallBack callback, final String readFlags) {
		if (!"0".equals(flag)) {
			if (CacheUtils.isCallBackData(context, gameId, opId, langs, quantity, cnt, readFlags, callback, false)) {
				LogUtils.d("queryGameServers,发起请求前使用缓存返回了数据");
				return;
			}
		}

		GSHttpsUtil.getInstance().queryServers(gameId, opId, langs, quantity, cnt, serverVersion, readFlags, new HServerBack() {
			@Override
			public void onSuccess(GSRespServerResult resp) {
				if (resp == null) {
					callback.onFailure(-611, "访问服务器出错");
				} else {
					if (resp.getRetCode() == 0) {
						// Unlike queryGameServers, empty data reports -611 directly without trying
						// the cache.
						if (resp.getData() == null) {
							Log.e("onSuccess", "resp.getData()==null");
							callback.onFailure(-611, "访问服务器出错");
							return;
						}

						Log.e("onSuccess", "queryReco");
						// Caches the plain list before queryReco runs, so the cache holds usable
						// data even if the recommendation step fails. On a successful merge
						// queryReco overwrites it.
						CacheUtils.saveGSRespServerResult(context, gameId, opId, langs, quantity, cnt, readFlags, resp);
						// The callback is answered by queryReco, which always ends in onSuccess
						// for a response that got this far.
						queryReco(context, gameId, opId, langs, quantity, cnt, resp, callback, readFlags);
					} else {
						if (401 == resp.getRetCode()) {
							callback.onFailure(0, "无数据");
							CacheUtils.deleteCache(context, gameId, opId, langs, quantity, cnt, readFlags);
						} else if (402 == resp.getRetCode()) {
							callback.onFailure(-616, "风控拒绝");
						} else if (300 == resp.getRetCode()) {
							callback.onFailure(-611, "内部服务错误");
						} else if (200 == resp.getRetCode()) {
							callback.onFailure(-610, "请求参数错误");
						} else if (900 == resp.getRetCode()) {
							callback.onFailure(-613, "签名错误");
						} else if (901 == resp.getRetCode()) {
							callback.onFailure(-614, "签名超时");
						} else {
							callback.onFailure(-602, "请求返回错误");
						}
					}
				}
			}

			@Override
			public void onFailure(Exception e, String errorMsg) {
				// As in queryGameServers, the cache answers a transport failure when it can;
				// otherwise the caller gets -601.
				if (CacheUtils.isCallBackData(context, gameId, opId, langs, quantity, cnt, readFlags, callback, true)) {
					LogUtils.d("queryGameServers,请求异常网络问题？使用缓存返回了数据");
					return;
				}

				LogUtils.w("queryGameServers failed: " + errorMsg + "\n" + Log.getStackTraceString(e));

				callback.onFailure(-601, errorMsg);
			}
		});
	}

	/**
	 * Clamps the interval to the range 0 to 600 seconds before storing it in the static TAKT_TIME.
	 * Example: -5 becomes 0 and 900 becomes 600. The value affects the queryLastLogin window and
	 * the updateRole throttle for every caller.
	 */
	public void setUpdateInterval(int interval) {
		if (interval < 0) {
			LogUtils.d("传入上报时间间隔太小： " + interval);
			interval = 0;
		}

		if (interval > 600) {
			LogUtils.d("传入上报时间间隔太大： " + interval);
			interval = 600;
		}

		TAKT_TIME = interval;
	}

	/**
	 * Always saves the role locally and passes it to saveUpdated with false. The pending rows are
	 * uploaded only if at least TAKT_TIME seconds have passed since the last successful upload.
	 * Example: last upload at 1000, now 1030, TAKT_TIME 60: 30 < 60, so the upload is skipped and
	 * the row waits for a later call.
	 */
	public void updateRole(final Context context, final GSGameRole role, final boolean isGuest) {
		// Read in seconds; the throttle compares it with currentTime in seconds.
		long lastTime = GSTools.getUpdateTime(context);
		final long currentTime = System.currentTimeMillis() / 1000;

		GSDBRole updateData = GSConvert.gameRole2Data(role, currentTime, GSTools.getDeviceId(context), isGuest, false);
		GSDBUtil.getInstance(context).saveOrUpdate(updateData, true);
		// Passing false to saveUpdated leaves this row for the next upload in case the throttle
		// below skips the upload now.
		GSDBUtil.getInstance(context).saveUpdated(updateData, false);

		if ((currentTime - lastTime) < TAKT_TIME) {
			LogUtils.e("暂时不上传");
			return;
		}

		// 上报
		final List<GSDBRole> datas = GSDBUtil.getInstance(context).queryUpdateData(role.getGameId(), role.getOpId());
		if (datas != null && datas.size() > 0) {
			GSHttpsUtil.getInstance().updateRoles(role.getGameId(), role.getOpId(), isGuest, datas, new HRoleBack() {

				@Override
				public void onSuccess(GSRespRoleResult resp) {
					if (resp == null) {
						LogUtils.e("更新失败，返回的对象为空");
					} else {
						if (resp.getRetCode() == 0) {
							GSDBUtil.getInstance(context).saveUpdated(datas, true);
							// The upload time is saved only after retCode 0, so a failed upload
							// does not start a new throttle period and the next call tries again.
							GSTools.saveUpdateTime(context, currentTime);
							LogUtils.e("updateRoles 更新成功");
						} else {
							LogUtils.e("更新失败:" + resp.getRetCode() + "," + resp.getRetMsg());
						}
					}
				}

				@Override
				public void onFailure(Exception e, String errorMsg) {
					LogUtils.e("访问失败:" + errorMsg);
				}
			});
		} else {
			LogUtils.e("出错了，肯定至少有一条数据的");
		}
	}
}
