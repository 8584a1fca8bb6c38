// Stand-in for the three servers the app calls: the weather server, the ad banner server and the
// stats server. Weather answers are computed from stubs/places.csv and today's date.
// Standalone: java [-Dstub.port=8099] stubs/server/stubserver/StubServer.java (default port 80).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StubServer {

    private static final String TEXT = "text/plain; charset=utf-8";
    // Status texts the app knows how to translate, and the icon id the app uses for each.
    private static final String[] STATUS = {"Cer senin", "Vreme frumoasa", "Cer variabil cu soare",
            "Cer partial noros", "Cer noros", "Cer acoperit", "Ceata", "Cer variabil cu ploaie",
            "Ploaie slaba", "Ploaie moderata", "Furtuna", "Ninsoare slaba"};
    private static final int[] ICON = {1, 1, 2, 3, 9, 9, 22, 4, 11, 12, 23, 16};
    private static final int FOG = 6, WET = 7, STORM = 10, SNOW = 11; // indexes into STATUS

    /** Decoded form fields of each stats POST, in arrival order. */
    public final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();
    /** Status the banner endpoint answers with. */
    public volatile int bannerStatus = 200;
    /** Impression POSTs the banner endpoint received. */
    public final AtomicInteger impressions = new AtomicInteger();

    private final List<Place> places;
    private final HttpServer server;

    private StubServer(List<Place> places, HttpServer server) {
        this.places = places;
        this.server = server;
    }

    public static StubServer start() {
        try {
            List<Place> places = new ArrayList<>();
            Path file = Path.of(System.getProperty("stub.places", "stubs/places.csv"));
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (!line.isBlank() && Character.isDigit(line.charAt(0))) { // skips the header
                    places.add(new Place(line));
                }
            }
            int port = Integer.getInteger("stub.port", 80);
            StubServer stub = new StubServer(places, HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            stub.route("/weather_delivery/weather.php", stub::weather);
            stub.route("/banner_endpoint.html", stub::banner);
            stub.route("/hits_app.php", stub::hit);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stops at once; connections are refused afterwards. */
    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        StubServer stub = start();
        // The server thread is not a daemon, so the process runs until killed.
        System.out.println("stub server on 127.0.0.1:" + stub.server.getAddress().getPort());
    }

    // Bad input (a malformed number or % escape) answers 400 instead of dropping the connection.
    private void route(String path, HttpHandler handler) {
        server.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (IllegalArgumentException e) {
                send(ex, 400, TEXT, "bad request: " + e.getMessage());
            } finally {
                ex.close();
            }
        });
    }

    private void weather(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if (q.containsKey("loc")) {
            Place p = places.stream().filter(x -> q.get("loc").equals(String.valueOf(x.id))).findFirst().orElse(null);
            if (p == null) {
                send(ex, 404, TEXT, "unknown location");
            } else {
                send(ex, 200, "application/json; charset=utf-8", json(p, LocalDateTime.now()));
            }
        } else if (q.containsKey("search")) {
            String term = q.get("search").toLowerCase(Locale.ROOT);
            send(ex, 200, TEXT, list(places.stream().filter(p -> p.name.toLowerCase(Locale.ROOT).contains(term))));
        } else if (q.containsKey("lat") && q.containsKey("long")) {
            double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("long"));
            double k = Math.cos(Math.toRadians(lat)); // equirectangular distance is enough here
            send(ex, 200, TEXT, list(places.stream().sorted(Comparator.comparingDouble(
                    p -> Math.pow((p.lon - lon) * k, 2) + Math.pow(p.lat - lat, 2)))));
        } else {
            send(ex, 400, TEXT, "expected loc, search or lat and long");
        }
    }

    private void banner(HttpExchange ex) throws IOException {
        if ("POST".equals(ex.getRequestMethod())) {
            impressions.incrementAndGet();
        }
        send(ex, bannerStatus, "text/html; charset=utf-8", "<html><body style=\"margin:0\">"
                + "<a href=\"http://www.weather-share.example/\">Share the forecast with your friends</a>"
                + "</body></html>");
    }

    private void hit(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, TEXT, "POST only");
            return;
        }
        Map<String, String> fields = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        hits.add(fields);
        System.out.println("hit " + fields);
        send(ex, 200, TEXT, "OK");
    }

    private static String json(Place p, LocalDateTime now) {
        LocalDate today = now.toLocalDate();
        Day d = new Day(p, today);
        int change = d.pressure - new Day(p, today.minusDays(1)).pressure;
        String tend = change >= 2 ? "crestere" : change <= -2 ? "scadere" : "stationara";
        List<String> forecast = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            Day f = new Day(p, today.plusDays(i));
            forecast.add(String.format(Locale.ROOT, "\"%s\": {\"icon\": %d, \"min\": %d, \"max\": %d}",
                    today.plusDays(i), ICON[f.status], f.min, f.max));
        }
        return String.format(Locale.ROOT, "{\"timestamp\": \"%s\", \"icon\": %d, \"tend_pres\": \"%s\", "
                + "\"humidity\": %d, \"pressure\": %d, \"wind_dir\": %d, \"wind_speed\": %d, \"nice_name\": %s, "
                + "\"forecast\": {%s}, \"alert\": %s, \"description\": %s, \"temperature\": %d, "
                + "\"today\": {\"min\": %d, \"max\": %d}}",
                now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), ICON[d.status], tend,
                d.humidity, d.pressure, d.windDir, d.windSpeed, quote(p.name), String.join(", ", forecast),
                quote(p.alert), quote(p.showDescription ? STATUS[d.status] : ""), d.temp, d.min, d.max);
    }

    private static String list(Stream<Place> places) {
        return places.map(p -> p.id + "|" + p.name).collect(Collectors.joining(","));
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // Query strings and form bodies: one URL decode of each name and value.
    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length); // -1: empty body
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** One row of places.csv. */
    private static final class Place {
        final int id, humidity, pressure, windDir, windSpeed;
        final String name, alert;
        final double lat, lon, temp;
        final boolean showDescription;

        Place(String line) {
            String[] c = line.split(",", 11); // the alert text, last, may hold commas
            id = Integer.parseInt(c[0].trim());
            name = c[1].trim();
            lat = Double.parseDouble(c[2]);
            lon = Double.parseDouble(c[3]);
            temp = Double.parseDouble(c[4]);
            humidity = Integer.parseInt(c[5].trim());
            pressure = Integer.parseInt(c[6].trim());
            windDir = Integer.parseInt(c[7].trim());
            windSpeed = Integer.parseInt(c[8].trim());
            showDescription = !"no".equalsIgnoreCase(c[9].trim());
            alert = c[10].trim();
        }
    }

    /** The weather of one place on one date: a seasonal curve plus noise seeded by place and date. */
    private static final class Day {
        final int status, temp, min, max, humidity, pressure, windDir, windSpeed;

        Day(Place p, LocalDate date) {
            Random r = new Random(p.id * 100_003L + date.toEpochDay());
            // Coldest around mid January, warmest around mid July.
            double season = -11 * Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.25);
            temp = (int) Math.round(p.temp + season + r.nextGaussian() * 2.5);
            int spread = 2 + r.nextInt(4);
            min = temp - spread;
            max = temp + spread;
            int s = r.nextInt(SNOW); // any status but snow; wet weather turns to snow when cold
            status = s >= WET && s != STORM && temp <= 1 ? SNOW : s;
            boolean wet = status >= WET;
            humidity = Math.min(100, p.humidity + r.nextInt(11) - 5 + (wet ? 15 : 0) + (status == FOG ? 20 : 0));
            pressure = p.pressure + r.nextInt(13) - 6 - (wet ? 6 : 0);
            windDir = Math.floorMod(p.windDir + r.nextInt(81) - 40, 360);
            windSpeed = Math.max(0, p.windSpeed + r.nextInt(9) - 4 + (status == STORM ? 25 : 0));
        }
    }
}
