/*
 * STAND-IN for the servers that the app names and that cannot be had here, run as its own
 * process on 127.0.0.1 port 80:
 *  - http://service.example/hessian/ApplicationFacade, the app's Hessian service: the members of
 *    ApplicationFacade that BundleManager calls, answered from the data below;
 *  - http://files.example/ and http://thumbs.example/, the file hosts: genre plists, lighter
 *    zips, thumbnails and ad banners from stubs/server/data.
 * stubs/hosts, given to the JVM as -Djdk.net.hosts.file, points those names at this machine.
 * It ends when its standard input closes, that is with the process that started it.
 */
package stub;

import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valrevex.data.dto.application.Ads;
import com.valrevex.data.dto.application.Genre;
import com.valrevex.data.dto.application.Transaction;
import com.valrevex.data.facade.application.ApplicationFacade;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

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
        try (Socket socket = new Socket("127.0.0.1", 80)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
