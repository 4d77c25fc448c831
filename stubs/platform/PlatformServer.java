/*
 * Stand-in for the game platform's server, which is not rebuilt: on this machine's port 8080 it serves the
 * three addresses that the app requests, answering from a data file (packets, orders, accounts; the shipped
 * one is stubs/platform.json) that it reads when it starts. stubs/hosts points the platform's names here.
 */
package platform;

import com.google.gson.Gson;
import com.my.zjjh1.mzyw.bean.OrderInfo;
import com.my.zjjh1.mzyw.utils.Rsa;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class PlatformServer {
    public static final int PORT = 8080;
    private static final Gson GSON = new Gson();

    private final Data data;
    /** Minutes online so far, by account and date. */
    private final Map<String, Integer> minutes = new ConcurrentHashMap<>();
    private HttpServer server;

    public PlatformServer(File dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, Data.class);
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/sdk/outsideController/isTouTiaoOrGDT.do", e -> answer(e, this::packet));
        server.createContext("/sdk/payOrderSearch/getPayOrderInfo.do", e -> answer(e, this::order));
        server.createContext("/sdk/h5/getLoginOnlineTime.do", e -> answer(e, this::onlineTime));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The switches of a listed packet; an empty body for any other. */
    private String packet(Map<String, String> query) {
        String packetId = query.get("packet_id");
        checkSign(query.get("sign"), packetId + "YOUR_SIGN_SALT");
        Packet packet = data.packets.get(packetId);
        return packet == null ? "" : GSON.toJson(packet);
    }

    /** A listed order as it stands; any other is not paid. */
    private String order(Map<String, String> query) {
        OrderInfo order = data.orders.get(query.get("pay_no"));
        return order == null ? "{\"state\":0}" : GSON.toJson(order);
    }

    /** Adds the reported minutes to the account's day: "0" once its limit is reached, else its state. */
    private String onlineTime(Map<String, String> query) {
        String account = query.get("login_account");
        checkSign(query.get("sign"), "mzGame" + account);
        Account listed = data.accounts.get(account);
        if (listed == null) {
            return "{}";
        }
        int total = minutes.merge(account + " " + query.get("date"), Integer.parseInt(query.get("time")), Integer::sum);
        return "{\"loginOverTime\":\"" + (total >= listed.dailyLimit ? "0" : listed.state) + "\"}";
    }

    private static void checkSign(String sign, String signed) {
        if (!Rsa.getMD5(signed).equals(sign)) {
            throw new SecurityException("bad sign");
        }
    }

    private static void answer(HttpExchange exchange, Function<Map<String, String>, String> handler) throws IOException {
        int status = 200;
        String body;
        try {
            body = handler.apply(query(exchange.getRequestURI().getRawQuery()));
        } catch (SecurityException e) {
            status = 403;
            body = "{\"error\":\"" + e.getMessage() + "\"}";
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"error\":\"" + e + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static class Data {
        Map<String, Packet> packets = new HashMap<>();
        Map<String, OrderInfo> orders = new HashMap<>();
        Map<String, Account> accounts = new HashMap<>();
    }

    private static class Packet {
        String sendJRTTFlag;
        String sendGDTFlag;
        String nonageFlag;
    }

    private static class Account {
        String state;
        int dailyLimit;
    }
}
