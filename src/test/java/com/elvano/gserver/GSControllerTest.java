/*
 * Checks GSController under Robolectric against the server that AppTestSupport starts: cache
 * windows for server lists, local answers and throttling for role queries, upload intervals,
 * deletion, and fallbacks when requests fail. The controller and its database are shared across
 * tests, so each test uses its own user id and query flags to keep its data apart. Tests send
 * requests elsewhere by setting "mellerel.server_url", often to a fakeServer; tearDown restores
 * the URL, clears the cache time and sets the update interval back to 60.
 */
package com.elvano.gserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elvano.bcore.base.BCoreLog;
import com.elvano.gserver.entity.GSDBRole;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.gserver.entity.GSRespServerAppointResult;
import com.elvano.gserver.utils.GSDBUtil;
import com.elvano.gserver.utils.GSHttpsUtil;
import com.elvano.gserver.utils.GSTools;
import com.elvano.shjh.AppTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.GameEndpoints;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GSControllerTest {
	private static final String QUERY = "/gserver/role/query";
	private static final String DELETE_NEW = "/gserver/role/deletenew";
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * One instance across all tests, so whatever it keeps carries over from test to test.
	 */
	private final GSController gs = GSController.getInstance();
	private String url;

	/**
	 * Records whichever callback arrives; the boxed fields stay null until then, which is what
	 * waitFor polls on, and this keeps a failure code of 0 distinct from no answer yet.
	 */
	static class Servers implements GServerCallBack {
		Integer total, code;
		List<String> list;

		public void onSuccess(int totalCount, List<String> servers) {
			total = totalCount;
			list = servers;
		}

		public void onFailure(int c, String msg) {
			code = c;
		}
	}

	static class Roles implements GSRolesCallBack {
		List<GSGameRole> roles;
		Integer code;

		public void onSuccess(List<GSGameRole> r) {
			roles = r;
		}

		public void onFailure(int c, String msg) {
			code = c;
		}
	}

	/**
	 * Joins the outcome as "success/code", such as "true/1", so one assertEquals checks both.
	 */
	static class Done implements GSDeleteCallBack {
		String result;

		public void onComplete(boolean success, int code, String msg) {
			result = success + "/" + code;
		}
	}

	@Before
	public void setUp() {
		url = AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		// Undoes any redirect a test made; clearing the cache time lets the caching window apply
		// again.
		System.setProperty("mellerel.server_url", url);
		System.clearProperty("mellerel.gs_cache_time");
		gs.setUpdateInterval(60);
	}

	@Test
	public void serverListAnswersFromCacheInsideWindowAndWhenServerIsDown() throws Exception {
		Servers a = new Servers(), b = new Servers(), c = new Servers(), d = new Servers();
		gs.queryGameServers(ctx, "1001", "7", "cn", 5, 1, "android", a, "");
		AppTestSupport.waitFor(() -> a.list != null);
		assertEquals(12, (int) a.total);
		// 12 servers in total with page size 5, so page 1 holds 5 entries.
		assertEquals(5, a.list.size());
		assertEquals("12", field(a.list.get(0), "server_id"));
		gs.queryGameServers(ctx, "1001", "7", "cn", 5, 1, "android", b, "");
		assertEquals(a.list, b.list); // at once, no request
		System.setProperty("mellerel.gs_cache_time", "0");
		// The socket only reserves a free port and is closed when the block ends, so connections
		// to that port are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("mellerel.server_url", "http://127.0.0.1:" + closed.getLocalPort());
		}
		gs.queryGameServers(ctx, "1001", "7", "cn", 5, 1, "android", c, "");
		gs.queryGameServers(ctx, "1001", "7", "cn", 5, 2, "android", d, "");
		// With cache time 0 nothing comes back synchronously; the failed request then answers c
		// with the earlier page-1 list, while page 2, never fetched before, fails with -601.
		assertNull(c.list);
		AppTestSupport.waitFor(() -> c.list != null && d.code != null);
		assertEquals(a.list, c.list);
		assertEquals(-601, (int) d.code);
	}

	@Test
	public void recoServersMarkRecommendedNewServersAndFlagZeroSkipsCache() throws Exception {
		Servers a = new Servers(), b = new Servers(), c = new Servers();
		gs.queryRecoServers(ctx, "1001", "8", "cn", 20, 1, "1", "1.0", a, "");
		AppTestSupport.waitFor(() -> a.list != null);
		assertEquals("hot", field(a.list.get(0), "new_style")); // 12: cover_style 1, recommended
		assertEquals("", field(a.list.get(1), "new_style")); // 11: not recommended
		assertEquals("", field(a.list.get(9), "new_style")); // 3: recommended, cover_style 0
		gs.queryRecoServers(ctx, "1001", "8", "cn", 20, 1, "1", "1.0", b, "");
		assertEquals(a.list, b.list);
		// The same query with flag "0" gets no synchronous answer, then the server's list, which
		// equals the cached one.
		gs.queryRecoServers(ctx, "1001", "8", "cn", 20, 1, "0", "1.0", c, "");
		assertNull(c.list);
		AppTestSupport.waitFor(() -> c.list != null);
		assertEquals(a.list, c.list);
	}

	@Test
	public void createdRoleComesBackFromServerAndRepeatQueryIsThrottled() {
		create(role("u3", "2", "r3"));
		Roles last = queryLastLogin("u3", "last3");
		// The last-login query is not answered synchronously, even though the role was just
		// created.
		assertNull(last.roles);
		AppTestSupport.waitFor(() -> last.roles != null);
		assertEquals("r3", last.roles.get(0).getRoleId());

		int n = GameEndpoints.hits(QUERY);
		Roles first = new Roles(), again = new Roles(), none = new Roles();
		gs.queryGameRoles(ctx, "1001", "7", "u3", "cn", false, "roles3", "1.0", "", first);
		// Answered synchronously from the local store, while one request still goes out, which the
		// next wait sees as n + 1.
		assertEquals("r3", first.roles.get(0).getRoleId());
		AppTestSupport.waitFor(() -> GameEndpoints.hits(QUERY) == n + 1);
		// Also answered locally; the final count of n + 2 shows that this repeat sent no request,
		// since the other one was for "nobody".
		gs.queryGameRoles(ctx, "1001", "7", "u3", "cn", false, "roles3", "1.0", "", again);
		assertEquals("r3", again.roles.get(0).getRoleId());
		gs.queryGameRoles(ctx, "1001", "7", "nobody", "cn", false, "none3", "1.0", "", none);
		AppTestSupport.waitFor(() -> none.code != null);
		// A user with no roles gets onFailure with code 0, not an empty success.
		assertEquals(0, (int) none.code);
		assertEquals(n + 2, GameEndpoints.hits(QUERY));
	}

	@Test
	public void updateRoleUploadsThenWaitsForTheClampedInterval() throws Exception {
		GSGameRole r = role("u4", "1", "r4");
		gs.updateRole(ctx, r, false);
		// The first update goes out at once: an update time is saved and the queue empties.
		AppTestSupport.waitFor(() -> GSTools.getUpdateTime(ctx) > 0 && pending().isEmpty());
		r.setRoleLevel(2);
		gs.updateRole(ctx, r, false);
		// The sleep gives a background upload time to start if one were going to, and
		// waitFor(true) drains the main looper once before the level-2 row is checked as still
		// queued.
		Thread.sleep(300);
		AppTestSupport.waitFor(() -> true);
		assertEquals(2, pending().get(0).getRoleLevel());
		gs.setUpdateInterval(900); // 600: a last upload 700 s ago lets the next one go
		// If 900 were used as given, 700 s would be too soon, the row would stay queued and
		// waitFor would fail after 10 s.
		GSTools.saveUpdateTime(ctx, System.currentTimeMillis() / 1000 - 700);
		gs.updateRole(ctx, r, false);
		AppTestSupport.waitFor(() -> pending().isEmpty());
	}

	@Test
	public void enterGameMakesThatRoleTheLastLogin() {
		GSGameRole a = role("u5", "1", "a5"), b = role("u5", "2", "b5");
		create(a, b);
		int n = GameEndpoints.hits("/gserver/role/logintime");
		gs.enterGame(ctx, b, false);
		AppTestSupport.waitFor(() -> GameEndpoints.hits("/gserver/role/logintime") == n + 1);
		Roles last = queryLastLogin("u5", "last5");
		AppTestSupport.waitFor(() -> last.roles != null);
		// b5 is expected although a5 was created first, so the login time decides.
		assertEquals("b5", last.roles.get(0).getRoleId());
		assertEquals("b5", queryLastLogin("u5", "last5").roles.get(0).getRoleId()); // local, in the window
	}

	@Test
	public void deletedRolesLeaveServerAndStoreAndErrorsMap() {
		GSGameRole a = role("u6", "1", "a6"), b = role("u6", "2", "b6");
		create(a, b);
		Done d1 = new Done(), d2 = new Done(), bad = new Done();
		gs.deleteRole(ctx, a, false, d1);
		AppTestSupport.waitFor(() -> d1.result != null);
		assertEquals("true/1", d1.result);
		// The server delete also removed a6 from the local store, leaving only b6.
		assertEquals(1, GSDBUtil.getInstance(ctx).queryLegalData("1001", "7", "u6", false).size());
		gs.deleteRoleNew(ctx, b, false, d2);
		AppTestSupport.waitFor(() -> d2.result != null);
		assertEquals("true/1", d2.result);
		assertTrue(GSDBUtil.getInstance(ctx).queryLegalData("1001", "7", "u6", false).isEmpty());
		Roles none = new Roles();
		gs.queryGameRoles(ctx, "1001", "7", "u6", "cn", false, "del6", "1.0", "", none);
		AppTestSupport.waitFor(() -> none.code != null);
		// With both roles gone, the query fails with code 0, as for a user who never had any.
		assertEquals(0, (int) none.code);
		gs.deleteRole(ctx, role("u6", "1", ""), false, bad); // no role id: server code 200
		AppTestSupport.waitFor(() -> bad.result != null);
		assertEquals("false/-610", bad.result);
	}

	@Test
	public void lastLoginFallsBackToTheLocalRoleWhenTheServerFailsOrErrs() throws Exception {
		create(role("u7", "1", "r7"));
		// A fakeServer with no paths answers everything with HTTP 500.
		System.setProperty("mellerel.server_url", fakeServer()); // every request fails
		Roles failed = queryLastLogin("u7", "last7");
		AppTestSupport.waitFor(() -> failed.roles != null);
		assertEquals("r7", failed.roles.get(0).getRoleId());
		System.setProperty("mellerel.server_url", fakeServer(QUERY, "{\"retCode\":300}"));
		Roles erred = queryLastLogin("u7", "last7b");
		AppTestSupport.waitFor(() -> erred.roles != null);
		assertEquals("r7", erred.roles.get(0).getRoleId());
	}

	@Test
	public void deleteRoleNewAnswersOnceAndTakesANullCallback() throws Exception {
		String deleted = "{\"retCode\":0}";
		// the role list comes back, the legal-server refresh after it fails
		System.setProperty("mellerel.server_url", fakeServer(DELETE_NEW, deleted, QUERY, "{\"retCode\":0,\"data\":[{\"serverId\":\"2\",\"roleId\":\"b8\"}]}"));
		List<String> results = new ArrayList<>();
		gs.deleteRoleNew(ctx, role("u8", "1", "a8"), false, (success, code, msg) -> results.add(success + "/" + code));
		// Waiting for the failure log line shows that the whole sequence ran, and the callback
		// list must still hold exactly one entry.
		AppTestSupport.waitFor(() -> logged("queryAppointServers| failure") == 1);
		assertEquals(Arrays.asList("true/1"), results);
		System.setProperty("mellerel.server_url", fakeServer(DELETE_NEW, deleted, QUERY, "{\"retCode\":300}"));
		int answered = logged("list:回调success");
		gs.deleteRoleNew(ctx, role("u8", "1", "a8"), false, null);
		// A null callback must not throw, so progress shows only in the log: two more lines with
		// the prefix counted just before.
		AppTestSupport.waitFor(() -> logged("list:回调success") == answered + 2);
	}

	@Test
	public void appointServersSendTheGivenOpgameIdAndPackageId() {
		BCoreLog.setOpen(true);
		GSHttpsUtil.getInstance().queryAppointServers("1001", "7", "[\"1\"]", "og", "pkg", new GSHttpsUtil.HServerAppointBack() {
			public void onSuccess(GSRespServerAppointResult result) {
			}

			public void onFailure(Exception e, String msg) {
			}
		});
		BCoreLog.setOpen(false);
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("BCore");
		// Asserted right after the call, so the form must be logged before queryAppointServers
		// returns; the last "BCore" entry is the one checked.
		String form = sent.get(sent.size() - 1).msg;
		assertTrue(form, form.contains("opgameId=og") && form.contains("packageId=pkg"));
	}

	/** A game server that answers each given path with its JSON and every other one with HTTP 500. */
	private static String fakeServer(String... pathsAndAnswers) throws IOException {
		// Port 0 lets the system pick a free port, which is read back into the returned URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// HttpServer routes to the longest matching context, so "/" only catches paths not
		// registered below.
		server.createContext("/", ex -> StubServer.reply(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, "{}"));
		for (int i = 0; i < pathsAndAnswers.length; i += 2) {
			// Copied into a local because the lambda needs an effectively final value, not the
			// changing i.
			String answer = pathsAndAnswers[i + 1];
			server.createContext(pathsAndAnswers[i], ex -> StubServer.reply(ex, HttpURLConnection.HTTP_OK, answer));
		}
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static int logged(String start) {
		int n = 0;
		// Only entries under the "HttpUtils" tag count; callers compare against an earlier count,
		// so older entries do not matter.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpUtils")) {
			n += item.msg.startsWith(start) ? 1 : 0;
		}
		return n;
	}

	private static GSGameRole role(String user, String server, String id) {
		GSGameRole r = new GSGameRole();
		// Game "1001" and op "7" match every query in this class and pending().
		r.setGameId("1001");
		r.setOpId("7");
		r.setUserId(user);
		r.setServerId(server);
		r.setRoleId(id);
		r.setRoleName("n" + id);
		r.setRoleLevel(1);
		return r;
	}

	private void create(GSGameRole... roles) {
		for (GSGameRole r : roles) {
			// Stamped with the current time in seconds; the wait below lasts until nothing is
			// queued for game 1001 op 7, across all users.
			gs.createRole(ctx, r, System.currentTimeMillis() / 1000, false);
		}
		AppTestSupport.waitFor(() -> pending().isEmpty());
	}

	private Roles queryLastLogin(String user, String flag) {
		Roles r = new Roles();
		gs.queryLastLogin(ctx, "1001", "7", user, "cn", false, flag, "1.0", "", r);
		return r;
	}

	private List<GSDBRole> pending() {
		// Rows still queued for upload for game 1001 op 7, for every user, so rows left by other
		// tests count too.
		return GSDBUtil.getInstance(ctx).queryUpdateData("1001", "7");
	}

	private static String field(String json, String key) throws Exception {
		// optString gives an empty string for a missing key, so an empty new_style also passes
		// when the key is absent.
		return new JSONObject(json).optString(key);
	}
}
