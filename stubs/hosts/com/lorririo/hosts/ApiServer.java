// Stand-in for the project's API server (HTTP on port 8050), run on this machine by tests and by
// the start: /serverlist and /latestversion from the data files beside this one; the payment
// screen's licence and plan calls. A licence is never granted here.
package com.lorririo.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ApiServer {
    public static final int PORT = 8050;
    static final String DATA_DIR = "stubs/hosts/com/lorririo/hosts/";
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/serverlist", exchange -> reply(exchange, readData("serverlist.json")));
        server.createContext("/latestversion", exchange -> reply(exchange, readData("latestversion.json")));
        server.createContext("/userstatus", exchange -> reply(exchange, "{\"status\": 1}")); // a free user
        server.createContext("/paymentstatus", exchange -> reply(exchange, "{\"enabled\": " + paymentEnabled + "}"));
        server.createContext("/activateuser", exchange -> reply(exchange, "{\"status\": 1, \"message\": \"no active subscription\"}"));
        server.createContext("/activateplan", ApiServer::activatePlan);
        server.createContext("/userexists", exchange -> reply(exchange, "{\"exists\": " + activatedTokens.contains(purchaseToken(exchange)) + "}"));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // Payment screen: whether payments are open (a test may close them); the purchase tokens whose
    // plan was activated. A plan is activated only for a purchase that the billing stand-in made.
    public static volatile boolean paymentEnabled = true;
    static final java.util.Set<String> activatedTokens = java.util.concurrent.ConcurrentHashMap.newKeySet();

    static String purchaseToken(HttpExchange exchange) throws IOException {
        return com.google.gson.JsonParser.parseString(readBody(exchange)).getAsJsonObject().get("token").getAsString();
    }

    static void activatePlan(HttpExchange exchange) throws IOException {
        String token = purchaseToken(exchange);
        if (!com.android.vending.billing.BillingClient.isPurchaseToken(token)) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        activatedTokens.add(token);
        reply(exchange, "{\"status\": 0}");
    }

    static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DATA_DIR + name)), StandardCharsets.UTF_8);
    }

    static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
