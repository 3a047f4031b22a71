/*
 * Serves every .example host from one local process. Computed routes are tried first, in insertion
 * order, then files under the data folder. Any exception a route throws comes back as a 500 whose
 * body is the exception text.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A stand-in for the servers that the app calls (its API, config, store and music hosts), not
 * those servers: one local HTTP server on 127.0.0.1 that answers from the files of its data
 * folder (stubs/server-data, or the system property stubs.server.data), computing each answer
 * from the request. ExampleHostRouting sends the app's requests for hosts ending in ".example"
 * here, with their Host header, path and query kept.
 *
 * A request is keyed by its host and, for index.php, its _url parameter (from the query or a form
 * body), else its path: "api.example/newfilmorago/currentVersion", "media.example/music/a.mp3".
 * The routes in routes() match that key; anything else is the file data/host/path, and a folder
 * there asked for with ".zip" added is sent zipped.
 */
public final class LocalServer {
    /** The system property that holds the server's port, read by ExampleHostRouting. */
    public static final String PORT = "stubs.server.port";

    /** A computed answer. */
    public interface Route {
        Response answer(Request request) throws Exception;
    }

    private static final long FIXED_TIME = 315576000000L; // 1980-01-01 12:00 UTC
    private static final Map<Pattern, Route> ROUTES = new LinkedHashMap<>();
    private static HttpServer server;
    private static ExecutorService executor;

    static {
        routes();
    }

    /** The computed answers, by key pattern (its groups reach the route through Request.match). */
    private static void routes() {
        ROUTES.put(Pattern.compile("api\\.example/newfilmorago/currentVersion"), StoreApi::currentVersion);
        ROUTES.put(Pattern.compile("api\\.videomall\\.example/newfilmorago/(\\w+)PackageQuery"), StoreApi::packageList);
        ROUTES.put(Pattern.compile("api\\.videomall\\.example/newfilmorago/(\\w+)Detail"), StoreApi::detailList);
        ROUTES.put(Pattern.compile("media\\.example/app/musicList"), MusicApi::musicList);
        ROUTES.put(Pattern.compile("login\\.example/(\\w+)/authorize"), AccountApi::authorize);
        ROUTES.put(Pattern.compile("login\\.example/(\\w+)/me"), AccountApi::account);
        ROUTES.put(Pattern.compile("photos\\.example/(facebook|google/[^/]+)/albums(?:/([^/]+))?"), AccountApi::albums);
        ROUTES.put(Pattern.compile("photos\\.example/(instagram)/media"), AccountApi::media);
        ROUTES.put(Pattern.compile("upload\\.example/(\\w+)/videos"), AccountApi::upload);
    }

    /** Starts the server (on the port of the last start, if any) and routes the app's hosts to it. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        int port = Integer.parseInt(System.getProperty(PORT, "0"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", LocalServer::handle);
        server.start();
        // With port 0 the system picks a free port; the real one is published here because
        // ExampleHostRouting reads it on each connection.
        System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
        ExampleHostRouting.install();
    }

    /** Stops the server: the app's hosts then refuse connections until the next start. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public static File dataDir() {
        return new File(System.getProperty("stubs.server.data", "stubs/server-data"));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = answer(new Request(exchange));
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        if (response.location != null) exchange.getResponseHeaders().set("Location", response.location);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        // A HEAD reply sends length -1, which the JDK server takes as no body, so only the headers
        // go out.
        exchange.sendResponseHeaders(response.status, head ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(response.body);
        }
    }

    private static Response answer(Request request) throws Exception {
        for (Map.Entry<Pattern, Route> route : ROUTES.entrySet()) {
            // The matcher is stored on the request before the route runs, so routes read their
            // capture groups from request.match; the first pattern that matches the whole key
            // wins.
            request.match = route.getKey().matcher(request.key);
            if (request.match.matches()) return route.getValue().answer(request);
        }
        byte[] body = served(request.host, request.path);
        return body == null ? Response.notFound() : new Response(200, type(request.path), body);
    }

    /** The bytes of the file data/host/path, or of a folder there asked for as a zip; null if there is none. */
    static byte[] served(String host, String path) throws IOException {
        File file = new File(new File(dataDir(), host), path);
        // A path that resolves outside the data folder, such as one using "..", is treated as
        // missing.
        if (!file.getCanonicalPath().startsWith(dataDir().getCanonicalPath() + File.separator)) return null;
        if (file.isFile()) return Files.readAllBytes(file.toPath());
        // For "albums.zip", the folder "albums" beside it is zipped on the fly, where a plain file
        // server would answer 404.
        File folder = new File(file.getPath().replaceFirst("\\.zip$", ""));
        return file.getName().endsWith(".zip") && folder.isDirectory() ? zip(folder) : null;
    }

    /** Zips a folder's content, in name order and with fixed times, so that the same files give the same bytes. */
    static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addToZip(zip, folder, "");
        }
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            ZipEntry entry = new ZipEntry(prefix + f.getName() + (f.isDirectory() ? "/" : ""));
            entry.setTime(FIXED_TIME);
            zip.putNextEntry(entry);
            if (f.isFile()) zip.write(Files.readAllBytes(f.toPath()));
            zip.closeEntry();
            if (f.isDirectory()) addToZip(zip, f, entry.getName());
        }
    }

    /** A data file of properties, read as UTF-8. */
    static Properties properties(File file) throws IOException {
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String type(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "json": return "application/json";
            case "xml": return "text/xml";
            case "html": return "text/html";
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            case "mp3": return "audio/mpeg";
            case "mp4": return "video/mp4";
            case "zip": return "application/zip";
            default: return "application/octet-stream";
        }
    }

    /** A request: its host, path, parameters and routing key. */
    public static final class Request {
        public final String host;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final String key;
        /** The request's body as received. */
        public final byte[] body;
        /** The groups of the route's pattern. */
        public Matcher match;

        Request(HttpExchange exchange) throws IOException {
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            if (hostHeader == null) hostHeader = String.valueOf(exchange.getRequestURI().getHost());
            host = hostHeader.replaceFirst(":\\d+$", "").toLowerCase();
            path = exchange.getRequestURI().getPath();
            parse(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                this.body = body.toByteArray();
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                // A body with no Content-Type is parsed as a form too, so body fields add to, or
                // override, query parameters of the same name.
                if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                    parse(body.toString("UTF-8"));
                }
            }
            String url = params.get("_url");
            // For ".../index.php" with an _url parameter, the key is the host plus that parameter,
            // e.g. "api.example" + "/newfilmorago/currentVersion".
            key = host + (path.endsWith("/index.php") && url != null ? url : path);
        }

        private void parse(String form) throws IOException {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String param(String name, String otherwise) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? otherwise : value;
        }
    }

    /** An answer: status, content type and body. */
    public static final class Response {
        final int status;
        final String type;
        final byte[] body;
        String location;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response json(Object json) {
            return new Response(200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** A redirect (302) to the location. */
        public static Response redirect(String location) {
            Response response = new Response(302, "text/plain", new byte[0]);
            response.location = location;
            return response;
        }

        static Response notFound() {
            return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }
}
