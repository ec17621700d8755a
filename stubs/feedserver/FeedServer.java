/*
 * Stand-in for the app's content server, which can't be had here: it serves the files of a
 * content folder (the feeds, images, video and pages) by path for GET and HEAD, and computes the
 * search feed from the folder's search catalog. It is also the plain stand-in of the push
 * backend (a server that commands other machines, not rebuilt): it records the registration ids
 * the app gives and removes the ones it takes back, and answers 200. Run it by itself with
 *   java -cp target/classes feedserver.FeedServer stubs/content [port]
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedServer {

    /** The port the app's feed_* strings name. */
    public static final int PORT = 8765;

    static final String SEARCH_PATH = "/feeds/search.xml";

    static final String SEARCH_CATALOG = "search/catalog.xml";

    static final int SEARCH_PAGE_SIZE = 5;

    static final String REGISTER_PATH = "/c2dm/register";

    static final String UNREGISTER_PATH = "/c2dm/unregister";

    private static final Pattern ITEM = Pattern.compile("<item>.*?</item>", Pattern.DOTALL);

    private final File folder;

    private final HttpServer server;

    /** The push backend's registrations: registration id to app. */
    private final Map<String, String> registrations = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    public FeedServer(File folder, int port) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static FeedServer start(File folder, int port) throws IOException {
        FeedServer feedServer = new FeedServer(folder, port);
        feedServer.server.start();
        return feedServer;
    }

    public void stop() {
        server.stop(0);
    }

    public Map<String, String> registrations() {
        return registrations;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : PORT;
        start(new File(args.length > 0 ? args[0] : "stubs/content"), port);
        System.out.println("serving " + args[0] + " on http://localhost:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            if (!method.equals("GET") && !method.equals("HEAD")) {
                send(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (path.equals(REGISTER_PATH) || path.equals(UNREGISTER_PATH)) {
                String id = parameter(rawQuery, "id");
                if (path.equals(REGISTER_PATH)) {
                    registrations.put(id, parameter(rawQuery, "app"));
                } else {
                    registrations.remove(id);
                }
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals(SEARCH_PATH)) {
                String query = parameter(rawQuery, "q");
                String page = parameter(rawQuery, "page");
                byte[] feed = search(query == null ? "" : query, page == null ? 1 : Integer.parseInt(page));
                send(exchange, 200, "text/xml; charset=utf-8", feed);
                return;
            }
            File file = new File(folder, path).getCanonicalFile();
            if (!file.toPath().startsWith(folder.toPath()) || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String contentType(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".xml")) {
            return "text/xml; charset=utf-8";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".mp4")) {
            return "video/mp4";
        } else if (lower.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    /**
     * A parameter of a raw query string, URL-decoded once.
     */
    static String parameter(String rawQuery, String name) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0 && pair.substring(0, equals).equals(name)) {
                    return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    /**
     * One page of the catalog's items whose title or description holds the query, ignoring case.
     * The app encodes its query twice, so it is decoded once more here. Past the last match the
     * channel is empty.
     */
    byte[] search(String encodedQuery, int page) throws IOException {
        String query = URLDecoder.decode(encodedQuery, StandardCharsets.UTF_8).trim().toLowerCase(Locale.US);
        String catalog = new String(Files.readAllBytes(new File(folder, SEARCH_CATALOG).toPath()), StandardCharsets.UTF_8);
        List<String> matches = new ArrayList<String>();
        Matcher items = ITEM.matcher(catalog);
        while (items.find()) {
            String item = items.group();
            if (text(item, "title").contains(query) || text(item, "description").contains(query)) {
                matches.add(item);
            }
        }
        StringBuilder feed = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss><channel><title>Search</title>\n");
        for (int i = (page - 1) * SEARCH_PAGE_SIZE; i >= 0 && i < Math.min(matches.size(), page * SEARCH_PAGE_SIZE); i++) {
            feed.append(matches.get(i)).append('\n');
        }
        return feed.append("</channel></rss>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String text(String item, String tag) {
        Matcher matcher = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(item);
        return matcher.find() ? matcher.group(1).toLowerCase(Locale.US) : "";
    }
}
