/*
 * Stand-in for the weather service, which can't be had here. It serves the two calls that
 * WeatherService makes: GET /v1/search?name= finds a place in its own small table (an unknown
 * place gives no results) and GET /v1/forecast?latitude=&longitude= gives that place's current
 * weather from the same table.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class WeatherServerStub implements AutoCloseable {
    /** name, latitude, longitude, temperature (°C), WMO weather code, 1 by day */
    private record Place(String name, double latitude, double longitude, double temperature, int code, int isDay) {
    }

    private static final List<Place> PLACES = List.of(
        new Place("Berlin", 52.52, 13.41, 4.5, 3, 1),
        new Place("Paris", 48.85, 2.35, 9.0, 61, 1),
        new Place("Madrid", 40.42, -3.70, 15.2, 0, 1),
        new Place("Oslo", 59.91, 10.75, -6.0, 71, 0),
        new Place("Zurich", 47.37, 8.55, 2.0, 45, 1)
    );

    private final HttpServer server;

    public WeatherServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/search", exchange -> {
            String name = query(exchange).getOrDefault("name", "").trim();
            StringBuilder results = new StringBuilder();
            for (Place place : PLACES) {
                // Only a whole-name match, ignoring case, counts here, so "ber" finds nothing,
                // whereas the real place search also matches partial names.
                if (place.name().equalsIgnoreCase(name)) {
                    results.append(String.format(Locale.US, "{\"name\":\"%s\",\"latitude\":%.2f,\"longitude\":%.2f}",
                        place.name(), place.latitude(), place.longitude()));
                }
            }
            respond(exchange, 200, "{\"results\":[" + results + "]}");
        });
        server.createContext("/v1/forecast", exchange -> {
            Map<String, String> query = query(exchange);
            for (Place place : PLACES) {
                if (near(query.get("latitude"), place.latitude()) && near(query.get("longitude"), place.longitude())) {
                    respond(exchange, 200, String.format(Locale.US,
                        "{\"current\":{\"temperature_2m\":%.1f,\"weather_code\":%d,\"is_day\":%d}}",
                        place.temperature(), place.code(), place.isDay()));
                    return;
                }
            }
            // Coordinates more than 0.01 from all five table places get 400 in this stub, whereas
            // the real forecast gives weather for any valid coordinates.
            respond(exchange, 400, "{\"error\":true,\"reason\":\"No data for these coordinates\"}");
        });
        server.start();
    }

    private static boolean near(String value, double coordinate) {
        try {
            return value != null && Math.abs(Double.parseDouble(value) - coordinate) < 0.01;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
