// Stand-in for the game server (server list, recommendations, appoint servers, roles): a plain
// in-memory replacement, part of the stand-in server program.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * The game-server endpoints under /gserver/ (the paths com.elvano.gserver.utils.Constant makes).
 * Every answer is HTTP 200 with {"retCode":..,"retMsg":..,"data":..}: retCode 0 success, 401 the
 * account has no roles, 200 a missing parameter, 901 a request time more than 5 minutes off.
 * The servers are a fixed list built in memory; roles are kept per account (gameId, opId, userId)
 * as they are sent and answered from there.
 */
public class GameEndpoints {
    private static final int SERVER_COUNT = 12;
    /** Recommended server ids: 12 has cover_style "1", 3 has not. */
    private static final String[] RECOMMENDED = {"12", "3"};
    /** Roles by account "gameId|opId|userId", then by "serverId|roleId". */
    private static final Map<String, Map<String, JsonObject>> roles = new ConcurrentHashMap<>();
    private static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private static final Gson gson = new Gson();

    /** How many requests came to a path (tests read it to see whether a request was sent). */
    public static int hits(String path) {
        AtomicInteger n = hits.get(path);
        return n == null ? 0 : n.get();
    }

    static void register(HttpServer server) {
        handle(server, "/gserver/server/list", form -> {
            List<String> servers = servers();
            int size = (int) number(form.get("pageSize"), servers.size());
            int no = (int) number(form.get("pageNo"), 1);
            int from = Math.min(Math.max(no - 1, 0) * size, servers.size());
            JsonObject data = new JsonObject();
            data.addProperty("totalCount", servers.size());
            data.add("list", gson.toJsonTree(servers.subList(from, Math.min(from + size, servers.size()))));
            return result(0, data);
        }, "gameId");
        handle(server, "/gserver/server/reco", form -> {
            JsonArray data = new JsonArray();
            for (String id : RECOMMENDED) {
                JsonObject reco = new JsonObject();
                reco.addProperty("serverId", id);
                reco.addProperty("new_style", "hot");
                data.add(reco.toString());
            }
            return result(0, data);
        }, "gameId");
        handle(server, "/gserver/server/appoint", form -> {
            JsonArray data = new JsonArray();
            for (JsonElement id : JsonParser.parseString(form.get("serverIds")).getAsJsonArray()) {
                long n = number(id.getAsString(), 0);
                if (n >= 1 && n <= SERVER_COUNT) {
                    data.add(id.getAsString());
                }
            }
            return result(0, data);
        }, "gameId", "serverIds");
        handle(server, "/gserver/role/query", form -> {
            Map<String, JsonObject> account = account(form, form.get("userId"));
            return account.isEmpty() ? result(401, null) : result(0, gson.toJsonTree(account.values()));
        }, "gameId", "userId", "opId", "time");
        handle(server, "/gserver/role/update", form -> {
            for (JsonElement item : JsonParser.parseString(form.get("data")).getAsJsonArray()) {
                JsonObject sent = item.getAsJsonObject();
                Map<String, JsonObject> account = account(form, sent.get("userId").getAsString());
                String key = sent.get("serverId").getAsString() + "|" + sent.get("roleId").getAsString();
                JsonObject kept = account.get(key);
                long loginTime = Math.max(sent.get("loginTime").getAsLong(), kept == null ? 0 : kept.get("loginTime").getAsLong());
                JsonObject role = new JsonObject();
                for (String name : new String[] {"serverId", "roleId", "roleName", "roleLevel"}) {
                    role.add(name, sent.get(name));
                }
                role.addProperty("loginTime", loginTime);
                account.put(key, role);
            }
            return result(0, null);
        }, "gameId", "opId", "data", "time");
        handle(server, "/gserver/role/logintime", form -> {
            JsonObject role = account(form, form.get("userId")).get(form.get("serverId") + "|" + form.get("roleId"));
            if (role == null) {
                return result(401, null);
            }
            role.addProperty("loginTime", Long.parseLong(form.get("loginTime")));
            return result(0, null);
        }, "gameId", "userId", "opId", "serverId", "roleId", "loginTime", "time");
        handle(server, "/gserver/role/delete", form -> delete(form, true),
                "gameId", "userId", "opId", "serverId", "roleId", "time");
        handle(server, "/gserver/role/deletenew", form -> delete(form, false),
                "gameId", "userId", "opId", "serverId", "roleId", "time");
    }

    /** Removes the role; delete answers the account's remaining roles, delete-new answers none. */
    private static String delete(Map<String, String> form, boolean withRoles) {
        Map<String, JsonObject> account = account(form, form.get("userId"));
        if (account.isEmpty()) {
            return result(401, null);
        }
        account.remove(form.get("serverId") + "|" + form.get("roleId"));
        return result(0, withRoles ? gson.toJsonTree(account.values()) : null);
    }

    /** Answers the endpoint, or 200 when a required parameter is empty, 901 when time is off. */
    private static void handle(HttpServer server, String path, Function<Map<String, String>, String> endpoint, String... required) {
        server.createContext(path, ex -> {
            hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
            Map<String, String> form = StubServer.form(ex);
            String answer = null;
            for (String name : required) {
                if (form.getOrDefault(name, "").isEmpty()) {
                    answer = result(200, null);
                }
            }
            if (answer == null && form.containsKey("time")
                    && Math.abs(System.currentTimeMillis() / 1000 - number(form.get("time"), 0)) > 300) {
                answer = result(901, null);
            }
            if (answer == null) {
                synchronized (GameEndpoints.class) {
                    try {
                        answer = endpoint.apply(form);
                    } catch (RuntimeException e) {
                        answer = result(300, null);
                    }
                }
            }
            StubServer.reply(ex, HttpURLConnection.HTTP_OK, answer);
        });
    }

    private static Map<String, JsonObject> account(Map<String, String> form, String userId) {
        return roles.computeIfAbsent(form.get("gameId") + "|" + form.get("opId") + "|" + userId, k -> new LinkedHashMap<>());
    }

    /** The server list, newest first; the two newest have cover_style "1". */
    private static List<String> servers() {
        List<String> servers = new ArrayList<>();
        for (int id = SERVER_COUNT; id >= 1; id--) {
            JsonObject item = new JsonObject();
            item.addProperty("server_id", String.valueOf(id));
            item.addProperty("server_name", "Server " + id);
            item.addProperty("cover_style", id > SERVER_COUNT - 2 ? "1" : "0");
            servers.add(item.toString());
        }
        return servers;
    }

    private static String result(int code, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("retCode", code);
        result.addProperty("retMsg", code == 0 ? "success" : code == 401 ? "no data" : "error " + code);
        if (data != null) {
            result.add("data", data);
        }
        return result.toString();
    }

    private static long number(String text, long def) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
