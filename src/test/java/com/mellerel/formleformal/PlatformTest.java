/*
 * Exercises the platform module end to end: each test starts MainActivity with consent stored,
 * points results at "Game"/"OnSdk" and calls YzSDK.invoke("platform", ...). results() parses every
 * message after the "Game.OnSdk " prefix, keeps those whose functionName matches and parses the
 * nested "result" string, and await() waits for the n-th of them. Checks also read the QuickSDK
 * singletons (Payment, User) and PlatformEndpoints, whose settings tests change and put back in
 * finally blocks.
 */
package com.mellerel.formleformal;

import static org.junit.Assert.*;

import android.content.Context;

import com.elvano.shjh.AppTestSupport;
import com.elvano.shjh.MainActivity;
import com.quicksdk.Payment;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.yz.unity.YzSDK;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.PlatformEndpoints;

/** The game's platform calls through YzSDK, PluginImpl, the QuickSDK stand-in and the platform server. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    @Before
    public void startGame() {
        AppTestSupport.startServer();
        // Confirms init up front so these tests see no init resending.
        YzSDK.setReceiveCallBack();
        RuntimeEnvironment.getApplication().getSharedPreferences("yz_sdk_normal", Context.MODE_PRIVATE).edit()
                .putBoolean("isRead", true).putString("privacyPAUrl", PlatformEndpoints.agreementUrl).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        YzSDK.setGameObject("Game", "OnSdk");
    }

    /** The results of a platform function the game has received, oldest first. */
    private static List<JSONObject> results(String func) {
        List<JSONObject> list = new ArrayList<>();
        try {
            for (String m : AppTestSupport.unityMessages()) {
                // 11 is the length of "Game.OnSdk "; other messages give null and are skipped.
                JSONObject msg = m.startsWith("Game.OnSdk ") ? new JSONObject(m.substring(11)) : null;
                if (msg != null && func.equals(msg.optString("functionName"))) {
                    list.add(new JSONObject(msg.getString("result")));
                }
            }
        } catch (JSONException e) {
            // A message that is not JSON fails the test as an assertion rather than as a checked
            // exception.
            throw new AssertionError(e);
        }
        return list;
    }

    /** Waits for the n-th result (1-based) of the function. */
    private static JSONObject await(String func, int n) {
        // n counts every result of func delivered so far, so a test numbers its calls to one
        // function in order, starting at 1.
        AppTestSupport.waitFor(() -> results(func).size() >= n);
        return results(func).get(n - 1);
    }

    private static void platform(String func, String json) throws JSONException {
        YzSDK.invoke("platform", func, json);
    }

    @Test
    public void loginVerifiedSwitchAndLogout() throws Exception {
        platform("login", "");
        JSONObject login = await("login", 1);
        assertEquals(1, login.getInt("code"));
        JSONObject user = new JSONObject(login.getString("msg"));
        assertEquals("1001", user.getString("game_id"));
        // a second login while signed in switches account: logout 110, then the new user's login
        platform("login", "");
        // A second login while signed in yields logout code 1 with type 110, then a login for
        // another uid.
        assertEquals(List.of(1, 110), List.of(await("logout", 1).getInt("code"), await("logout", 1).getInt("type")));
        JSONObject other = new JSONObject(await("login", 2).getString("msg"));
        assertNotEquals(user.getString("uid"), other.getString("uid"));
        platform("logout", "");
        // A plain logout reports type 109.
        assertEquals(List.of(1, 109), List.of(await("logout", 2).getInt("code"), await("logout", 2).getInt("type")));
        // a server that knows another product key refuses the token
        String key = PlatformEndpoints.productKey;
        PlatformEndpoints.productKey = "another-key";
        try {
            platform("login", "");
            assertEquals(-10104, await("login", 3).getInt("code"));
        } finally {
            PlatformEndpoints.productKey = key;
            platform("logout", "");
        }
    }

    @Test
    public void payTakesOrderIdFromServerThenAnswersUnpaid() throws Exception {
        platform("onEnterGame", "{\"serverId\":\"s1\",\"roleId\":\"r1\"}");
        String pay = "{\"amount\":6.99,\"productId\":\"gem60\",\"productName\":\"60 gems\",\"pointRate\":\"10\",\"pointName\":\"gem\"}";
        platform("pay", pay);
        // The first pay is answered -10204 while Payment answers unpaid, yet the server has
        // already recorded the order.
        assertEquals(-10204, await("pay", 1).getInt("code"));
        OrderInfo order = Payment.getInstance().getLastOrder();
        Map<String, String> asked = PlatformEndpoints.orders.get(order.getCpOrderID());
        // The amount reaches the server in whole units: 6.99 is sent as "6".
        assertEquals(List.of("6", "gem60", "s1", "r1"),
                List.of(asked.get("amount"), asked.get("product_id"), asked.get("server_id"), asked.get("role_id")));
        // The count is the whole amount times pointRate: 6 × 10 = 60.
        assertEquals(60, order.getCount());
        assertEquals("http://127.0.0.1:8765/platform/notify/12", order.getCallbackUrl());
        // With Payment answering paid the same request yields code 1; finally restores unpaid for
        // later tests.
        Payment.setAnswerPaid(true);
        try {
            platform("pay", pay);
            assertEquals(1, await("pay", 2).getInt("code"));
        } finally {
            Payment.setAnswerPaid(false);
        }
        // no order id (server unreachable): -10203 and no payment
        OrderInfo paid = Payment.getInstance().getLastOrder();
        // Port 1 has no listener, so no order id comes back: pay answers -10203 and Payment gets
        // no new order.
        System.setProperty("mellerel.server_url", "http://127.0.0.1:1");
        try {
            platform("pay", pay);
            assertEquals(-10203, await("pay", 3).getInt("code"));
            assertSame(paid, Payment.getInstance().getLastOrder());
        } finally {
            AppTestSupport.startServer();
        }
    }

    @Test
    public void roleReportsAndExit() throws Exception {
        String[] calls = {"onCreateRole", "onEnterGame", "onLevelUp"};
        // Each report copies the role fields into User's GameRoleInfo, the numeric roleLevel read
        // back as a string; isRoleCreate holds only after onCreateRole, the first call.
        for (int i = 0; i < calls.length; i++) {
            platform(calls[i], "{\"serverId\":\"s1\",\"serverName\":\"One\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":" + (i + 1) + "}");
            GameRoleInfo role = User.getInstance().getGameRoleInfo();
            assertEquals(List.of("s1", "One", "r1", "Ann", String.valueOf(i + 1)), List.of(role.getServerID(),
                    role.getServerName(), role.getGameRoleID(), role.getGameRoleName(), role.getGameUserLevel()));
            assertEquals(i == 0, User.getInstance().isRoleCreate());
        }
        platform("exit", "");
        // exit is answered with code 105.
        assertEquals(105, await("exit", 1).getInt("code"));
    }
}
