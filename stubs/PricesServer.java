/*
 * Stand-in for the public prices API that TicketsOnDateClient calls (GET /v1/prices/calendar),
 * which cannot be reached here. JDK only, no build:
 *   java stubs/PricesServer.java PORT stubs/fares.csv
 * The fares file has lines "origin,destination,yyyy-MM-dd,price in USD". For the asked route and
 * month (depart_date=yyyy-MM) it answers each day's cheapest fare in the asked currency. The app
 * reaches it as its HTTP proxy, so the request line may carry the absolute url.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class PricesServer {
    static final Map<String, Double> RATES_FROM_USD = Map.of("USD", 1.0, "EUR", 0.92, "RUB", 90.0);

    public static void main(String[] args) throws IOException {
        List<String> fares = Files.readAllLines(Paths.get(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/v1/prices/calendar", exchange -> answer(exchange, fares));
        server.start();
        System.out.println("prices server on 127.0.0.1:" + args[0]);
    }

    static void answer(HttpExchange exchange, List<String> fares) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        Double rate = RATES_FROM_USD.get(query.getOrDefault("currency", "USD").toUpperCase(Locale.ROOT));
        if (rate == null) {
            send(exchange, 400, "{\"success\":false,\"error\":\"unknown currency: " + query.get("currency") + "\"}");
            return;
        }
        TreeMap<String, Double> cheapest = new TreeMap<>();
        for (String line : fares) {
            String[] f = line.split(",");
            if (f.length == 4 && f[0].trim().equals(query.get("origin")) && f[1].trim().equals(query.get("destination"))
                    && f[2].trim().startsWith(query.get("depart_date") + "-")) {
                cheapest.merge(f[2].trim(), Double.parseDouble(f[3].trim()), Math::min);
            }
        }
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, Double> day : cheapest.entrySet()) {
            data.append(data.length() == 0 ? "" : ",").append(String.format(Locale.ROOT,
                    "\"%s\":{\"origin\":\"%s\",\"destination\":\"%s\",\"price\":%d}", day.getKey(),
                    query.get("origin"), query.get("destination"), Math.round(day.getValue() * rate)));
        }
        send(exchange, 200, "{\"success\":true,\"data\":{" + data + "}}");
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
