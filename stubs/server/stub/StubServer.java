/*
 * STAND-IN for the servers that the app names and that cannot be had here, run as its own
 * process on 127.0.0.1 port 80
 *  - http://service.example/hessian/ApplicationFacade, the app's Hessian service: the members of
 *    ApplicationFacade that BundleManager calls, answered from the data below;
 *  - http://files.example/ and http://thumbs.example/, the file hosts: genre plists, lighter
 *    zips, thumbnails and ad banners from stubs/server/data.
 * and on port 443, with the certificate that the build makes with keytool (target/stubs.jks):
 *  - https://sdk.notifications.example/sdk/notifications, the SDK's back-end: for each artist it
 *    is sent, the notifications of that artist's coming events, and the place it resolves from
 *    the location it is sent; the images those notifications name;
 *  - https://maps.google.com/maps/api/geocode/json, the web geocoder, from a small gazetteer.
 * stubs/hosts, given to the JVM as -Djdk.net.hosts.file, points those names at this machine, and
 * -Djavax.net.ssl.trustStore=target/stubs.jks makes the JVM trust the certificate.
 * It ends when its standard input closes, that is with the process that started it.
 */
package stub;

import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.valrevex.data.dto.application.Ads;
import com.valrevex.data.dto.application.Genre;
import com.valrevex.data.dto.application.Transaction;
import com.valrevex.data.facade.application.ApplicationFacade;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    static final File DATA = new File("stubs/server/data");

    static final List<Genre> GENRES = Arrays.asList(
            genre(1L, "Classics", 6L, "genre_1.plist", 1.0),
            genre(2L, "Festivals", 6L, "genre_2.plist", 2.0),
            genre(3L, "Elsewhere", 7L, "genre_3.plist", 1.0));

    static final List<Ads> ADS = Arrays.asList(
            ad(1L, 1L, 6L, true, 0L, "http://www.example.com/lighters", "http://files.example/banners/ad1.png"),
            ad(2L, 3L, 6L, true, 1L, null, "http://files.example/banners/ad2.png"),
            ad(3L, 1L, 6L, false, 0L, "http://www.example.com/old", "http://files.example/banners/ad1.png"),
            ad(4L, 1L, 7L, true, 0L, "http://www.example.com/other", "http://files.example/banners/ad2.png"));

    static final List<Transaction> TRANSACTIONS = Arrays.asList(
            transaction(101L, "5551234", "0.0"),
            transaction(202L, "5551234", "1.99"),
            transaction(102L, "5559876", "0.99"));

    /** name, locality, state (long, short), county, country (long, short), lat, lng, time zone */
    static final String[][] PLACES = {
            {"Austin", "Austin", "Texas", "TX", "Travis County", "United States", "US", "30.27", "-97.74", "America/Chicago"},
            {"New York", "New York", "New York", "NY", "New York County", "United States", "US", "40.71", "-74.01", "America/New_York"},
            {"Paris", "Paris", "Ile-de-France", "IDF", "Paris", "France", "FR", "48.86", "2.35", "Europe/Paris"},
            {"London", "London", "England", "ENG", "Greater London", "United Kingdom", "GB", "51.51", "-0.13", "Europe/London"}};

    /** Where the addresses that ask with use_geoip are. */
    static final String[][] GEOIP = {{"127.0.0.1", "New York"}};

    /** artist, Unix seconds, title, text, url, image */
    static final String[][] EVENTS = {
            {"The Lanterns", "1900000000", "The Lanterns", "The Lanterns play Austin on March 17",
                    "http://www.example.com/events/1", "https://sdk.notifications.example/images/lanterns.png"},
            {"The Lanterns", "1900500000", "The Lanterns", "The Lanterns play Paris on March 23",
                    "http://www.example.com/events/2", "https://sdk.notifications.example/images/lanterns.png"},
            {"The Lanterns", "1500000000", "The Lanterns", "The Lanterns played London in 2017",
                    "http://www.example.com/events/0", null},
            {"Mira Vale", "1901000000", "Mira Vale in New York", null, "http://www.example.com/events/3", null},
            {"Northbound", "1902000000", "Northbound", "Northbound's new album is out",
                    "market://details?id=com.elvavik", null}};

    public static void main(String[] args) throws Exception {
        ApplicationFacade facade = (ApplicationFacade) Proxy.newProxyInstance(StubServer.class.getClassLoader(),
                new Class<?>[] {ApplicationFacade.class}, (proxy, method, params) -> {
                    switch (method.getName()) {
                    case "findAllGenreByApplicationId":
                        return select(GENRES, g -> g.getApplicationId().equals(params[0]));
                    case "findLiveAdsByApplicationId":
                        return select(ADS, a -> a.getApplicationId().equals(params[0]) && a.getLiveFlag());
                    case "findTransactionsByPhonenumber":
                        return select(TRANSACTIONS, t -> t.getPhoneNumber().equals(params[0]));
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
        HessianSkeleton skeleton = new HessianSkeleton(facade, ApplicationFacade.class);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/hessian/ApplicationFacade", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                skeleton.invoke(exchange.getRequestBody(), out);
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        http.createContext("/", StubServer::serveFile);
        http.start();

        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream("target/stubs.jks")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/sdk/notifications", StubServer::notifications);
        https.createContext("/maps/api/geocode/json", StubServer::geocode);
        https.createContext("/", StubServer::serveFile);
        https.start();
        while (System.in.read() != -1) {
        }
        System.exit(0);
    }

    static void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(DATA, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
        exchange.close();
    }

    static void reply(HttpExchange exchange, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The notifications of the coming events of each artist asked for, and the place resolved. */
    static void notifications(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONArray artists = request.getJSONArray("artists");
            JSONArray notifications = new JSONArray();
            long now = System.currentTimeMillis() / 1000;
            for (int i = 0; i < artists.length(); i++) {
                for (String[] event : EVENTS) {
                    if (event[0].equals(artists.getString(i)) && Long.parseLong(event[1]) > now) {
                        JSONObject notification = new JSONObject();
                        notification.put("timestamp", event[1]);
                        notification.put("title", event[2]);
                        notification.put("text", event[3]);
                        notification.put("url", event[4]);
                        notification.put("image", event[5]);
                        notifications.put(notification);
                    }
                }
            }
            JSONObject body = new JSONObject();
            body.put("location", resolve(request.optString("location", null), request.optString("timezone"),
                    exchange.getRemoteAddress().getAddress().getHostAddress()));
            body.put("notifications", notifications);
            reply(exchange, body);
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    /** The place for "lat,lng" (the nearest), "use_geoip" (by address) or "use_tz"; any other is kept. */
    static String resolve(String location, String timezone, String address) {
        if (location == null) {
            return null;
        }
        String[] place = null;
        if (location.equals("use_geoip")) {
            for (String[] entry : GEOIP) {
                place = entry[0].equals(address) ? find(entry[1]) : place;
            }
        } else if (location.equals("use_tz")) {
            for (String[] entry : PLACES) {
                place = entry[9].equals(timezone) ? entry : place;
            }
        } else if (location.matches("-?[0-9.]+,-?[0-9.]+")) {
            String[] latLng = location.split(",");
            double best = Double.MAX_VALUE;
            for (String[] entry : PLACES) {
                double distance = Math.hypot(Double.parseDouble(entry[7]) - Double.parseDouble(latLng[0]),
                        Double.parseDouble(entry[8]) - Double.parseDouble(latLng[1]));
                if (distance < best) {
                    best = distance;
                    place = entry;
                }
            }
        } else {
            return location;
        }
        return place == null ? null : place[1] + ", " + (place[6].equals("US") ? place[3] : place[5]);
    }

    static String[] find(String name) {
        for (String[] place : PLACES) {
            if (place[0].equalsIgnoreCase(name)) {
                return place;
            }
        }
        return null;
    }

    /** The web geocoder's answer for ?address=, from the gazetteer. */
    static void geocode(HttpExchange exchange) throws IOException {
        // Only the address parameter is read here. Key, region, language and components are
        // ignored, and a keyless request is answered, where the web geocoder denies it.
        String address = null;
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            if (pair.startsWith("address=")) {
                address = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8).trim();
            }
        }
        // Only an exact, case-insensitive match of a gazetteer name is found, where the web
        // geocoder also resolves partial addresses. A request with no address gets ZERO_RESULTS
        // here, where the web geocoder answers INVALID_REQUEST.
        String[] place = address == null ? null : find(address);
        JSONObject body = new JSONObject();
        try {
            JSONArray results = new JSONArray();
            if (place != null) {
                JSONArray components = new JSONArray();
                components.put(component(place[1], place[1], "locality"));
                components.put(component(place[4], place[4], "administrative_area_level_2"));
                components.put(component(place[2], place[3], "administrative_area_level_1"));
                components.put(component(place[5], place[6], "country"));
                JSONObject location = new JSONObject();
                location.put("lat", Double.parseDouble(place[7]));
                location.put("lng", Double.parseDouble(place[8]));
                // Each result carries only address_components and geometry.location. The web
                // geocoder also sends formatted_address, place_id, types and a viewport.
                JSONObject result = new JSONObject();
                result.put("address_components", components);
                result.put("geometry", new JSONObject().put("location", location));
                results.put(result);
            }
            body.put("status", place == null ? "ZERO_RESULTS" : "OK");
            body.put("results", results);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        reply(exchange, body);
    }

    static JSONObject component(String longName, String shortName, String type) throws JSONException {
        JSONObject component = new JSONObject();
        component.put("long_name", longName);
        component.put("short_name", shortName);
        component.put("types", new JSONArray().put(type).put("political"));
        return component;
    }

    static <T> List<T> select(List<T> all, Predicate<T> wanted) {
        List<T> found = new ArrayList<T>();
        for (T item : all) {
            if (wanted.test(item)) {
                found.add(item);
            }
        }
        return found;
    }

    static Genre genre(Long id, String name, Long appId, String fileName, double version) {
        Genre genre = new Genre(id);
        genre.setGenreName(name);
        genre.setApplicationId(appId);
        genre.setFileName(fileName);
        genre.setVersionId(version);
        return genre;
    }

    static Ads ad(Long id, Long type, Long appId, boolean live, Long contentId, String contentUrl, String bannerUrl) {
        Ads ad = new Ads(id);
        ad.setAdType(type);
        ad.setApplicationId(appId);
        ad.setLiveFlag(live);
        ad.setContentId(contentId);
        ad.setContentUrl(contentUrl);
        ad.setBannerUrl(bannerUrl);
        return ad;
    }

    static Transaction transaction(Long mediaId, String phoneNumber, String price) {
        Transaction transaction = new Transaction();
        transaction.setMediaId(mediaId);
        transaction.setPhoneNumber(phoneNumber);
        transaction.setPrice(price);
        return transaction;
    }

    /** Starts the stand-in in a process of its own unless one answers already. */
    public static synchronized void ensureRunning() throws Exception {
        if (answers()) {
            return;
        }
        new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), StubServer.class.getName())
                .redirectOutput(ProcessBuilder.Redirect.INHERIT)
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        for (int i = 0; i < 100 && !answers(); i++) {
            Thread.sleep(100);
        }
    }

    static boolean answers() {
        try (Socket http = new Socket("127.0.0.1", 80); Socket https = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
