/*
 * Stand-in for the pay server (the maker's billing service, which can't be had here): HTTP on
 * 127.0.0.1 that takes the signed JSON of com.mellero.android.ppay.Manager and pay.sdk.scan.impl,
 * refuses a bad sign, lists stubs/standin/pay/catalogue.json and answers every order unpaid;
 * only a test's own call to markPaid pays an order.
 */
package standin.pay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayServer implements HttpHandler {
    public final String url;
    /** Identify of the latest order. */
    public volatile String lastOrder;
    private final HttpServer server;
    private final String secret;
    private final JSONObject catalogue;
    private final AtomicInteger counter = new AtomicInteger(100000);
    private final Map<String, Set<String>> owned = new ConcurrentHashMap<>();
    /** identify → {user, product, sign once paid}. */
    private final Map<String, String[]> orders = new ConcurrentHashMap<>();

    /** Binds 127.0.0.1 on a free port; requests are checked with secret. */
    public static PayServer start(String secret) throws Exception {
        return new PayServer(secret);
    }

    private PayServer(String secret) throws Exception {
        this.secret = secret;
        catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/pay/catalogue.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
    }

    /** Marks an order paid (a test's call only): its product joins the user's owned ids. */
    public void markPaid(String identify) throws Exception {
        String[] order = orders.get(identify);
        order[2] = hmac("identify=" + identify + "&product=" + order[1] + "&user=" + order[0]);
        owned(order[0]).add(order[1]);
    }

    public Set<String> owned(String user) {
        return owned.computeIfAbsent(String.valueOf(user), k -> ConcurrentHashMap.newKeySet());
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/pay/order/")) {
                reply(exchange, 200, "text/plain", "Stand-in pay page of order " + path.substring(11) + ": unpaid.");
                return;
            }
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!hmac(canonical(request)).equals(request.optString("sign"))) {
                reply(exchange, 403, "application/json", "{\"error\":\"bad sign\"}");
                return;
            }
            reply(exchange, 200, "application/json", answer(request).toString());
        } catch (Exception e) {
            reply(exchange, 400, "application/json", "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
    }

    private JSONObject answer(JSONObject request) throws Exception {
        JSONObject answer = new JSONObject();
        switch (request.getString("a0")) {
            case "1": {
                String user = request.has("a3") ? request.getString("a3") : "P" + counter.incrementAndGet();
                answer.put("user", user);
                answer.put("mch", catalogue.getString("mch"));
                answer.put("methods", catalogue.getJSONArray("methods"));
                answer.put("products", catalogue.getJSONArray("products"));
                answer.put("ids", new JSONArray(owned(user)));
                return answer;
            }
            case "2000": {
                String identify = "O" + counter.incrementAndGet();
                orders.put(identify, new String[]{request.optString("p2"), request.getString("p3"), null});
                lastOrder = identify;
                answer.put("identify", identify);
                return answer.put("url", url + "/order/" + identify);
            }
            case "3000": {
                String[] order = orders.get(request.getString("p3"));
                if (order == null || order[2] == null) {
                    return answer.put("paid", false).put("reason", order == null ? 1 : 0);
                }
                return answer.put("paid", true).put("product", order[1]).put("sign", order[2]);
            }
            case "6000":
                owned(request.optString("p2")).remove(request.getString("p3"));
                return answer.put("ok", true);
            default:
                return answer.put("error", "unknown a0");
        }
    }

    /** "key=value" of every field but sign, sorted by key and joined by "&". */
    private static String canonical(JSONObject request) throws Exception {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = request.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(text.length() == 0 ? "" : "&").append(key).append('=').append(request.get(key));
        }
        return text.toString();
    }

    private String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + ";charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
