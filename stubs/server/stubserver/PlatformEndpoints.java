// Stand-in for the platform server (agreement URL, sign-in verification, order ids): a plain
// in-memory replacement, part of the stand-in server program.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The platform endpoints. Sign-in tokens are checked as the QuickSDK stand-in makes them: the hex
 * SHA-256 of uid + ":" + the product key, the key read from the app's config asset
 * (sdk_config / com.mellerel.formleformal.PluginImpl / productkey).
 */
public class PlatformEndpoints {
    static final String CONFIG_ASSET = System.getProperty("stubserver.config", "src/main/assets/mellerel_config.json");
    /** The agreement URL the server hands out. */
    public static volatile String agreementUrl = "http://127.0.0.1:8765/privacy/v1.html";
    /** The product key tokens are checked with. */
    public static volatile String productKey = readProductKey();
    /** Orders issued, by order id: the form each was asked with. */
    public static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private static final AtomicLong lastOrder = new AtomicLong(100000);

    static void register(HttpServer server) {
        server.createContext("/platform/agreement", ex -> ok(ex, "privacyPAUrl", agreementUrl));
        server.createContext("/platform/login/verify", ex -> {
            Map<String, String> form = StubServer.form(ex);
            String uid = form.getOrDefault("uid", "");
            String token = form.getOrDefault("token", "");
            if (uid.isEmpty() || !token.equals(sha256(uid + ":" + productKey))) {
                StubServer.reply(ex, HttpURLConnection.HTTP_OK, "{\"code\":0,\"msg\":\"verify failed\"}");
                return;
            }
            ok(ex, "uid", uid, "token", token, "game_id", form.getOrDefault("game_id", ""));
        });
        server.createContext("/platform/order", ex -> {
            Map<String, String> form = StubServer.form(ex);
            String orderId = String.valueOf(lastOrder.incrementAndGet());
            orders.put(orderId, form);
            ok(ex, "orderId", orderId);
        });
    }

    /** Answers {"code":1,"data":{name: value, ...}} from name/value pairs. */
    private static void ok(HttpExchange ex, String... pairs) throws IOException {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            data.append(i == 0 ? "" : ",").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
        }
        StubServer.reply(ex, HttpURLConnection.HTTP_OK, "{\"code\":1,\"data\":{" + data + "}}");
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** The asset's only "productkey" value (sdk_config of the platform plug-in). */
    private static String readProductKey() {
        try {
            Matcher m = Pattern.compile("\"productkey\"\\s*:\\s*\"([^\"]*)\"")
                    .matcher(new String(Files.readAllBytes(Paths.get(CONFIG_ASSET)), StandardCharsets.UTF_8));
            return m.find() ? m.group(1) : "";
        } catch (IOException e) {
            System.err.println("stand-in server: no product key in " + CONFIG_ASSET + ": " + e);
            return "";
        }
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
