package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the account server that LoginRequest and MainRequest post to: an HTTP server on
 * this machine. Every PIN is answered "not enabled" unless a test's own call has added it.
 */
public final class AccountServer {

    /** end date and network type by PIN. */
    private static final Map<String, String[]> accounts = new ConcurrentHashMap<>();

    /** host:port of the VPN server, handed out as serverlist.server_name.ip. */
    public static volatile String vpnServer = "";

    public static void addAccount(String pin, String endDate, String networkType) {
        accounts.put(pin, new String[] {endDate, networkType});
    }

    public static boolean holds(String pin) {
        return accounts.containsKey(pin);
    }

    /** Starts the server at a free port and returns its URL. */
    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer;
            try {
                answer = answer(form(body).get("username")).getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** The answer, encoded as Base64 of a padded Base64 string holding a JSON array. */
    private static String answer(String pin) throws JSONException {
        String[] account = (pin == null) ? null : accounts.get(pin);
        JSONObject answer = new JSONObject();
        if (account == null) {
            answer.put("status", false).put("user_enable", 0).put("message", "Your account is not enabled.");
        } else {
            JSONObject serverName = new JSONObject().put("ip", vpnServer);
            answer.put("status", true).put("user_enable", 1).put("data", new JSONObject()
                    .put("user_start_date", LocalDate.now().toString())
                    .put("user_end_date", account[0])
                    .put("network_type", account[1])
                    .put("serverlist", new JSONObject().put("server_name", serverName)));
        }
        Base64.Encoder base64 = Base64.getEncoder();
        String padded = "AAAAA" + base64.encodeToString(new JSONArray().put(answer).toString().getBytes(StandardCharsets.UTF_8)) + "AAAAAAA";
        return base64.encodeToString(padded.getBytes(StandardCharsets.UTF_8));
    }
}
