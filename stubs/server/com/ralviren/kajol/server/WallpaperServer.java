/*
 * Stand-in for the app's wallpaper server, for local runs and tests.
 * Every answer is built from a data folder on disk:
 *
 *   <data>/<app id>/<category>/<image>.png|.jpg|.jpeg
 *   <data>/<app id>/<category>/counts.txt   (lines "<file name>,<likes>,<views>")
 *
 * Binds 127.0.0.1 only and uses nothing but the JDK.
 */
package com.ralviren.kajol.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class WallpaperServer {

    /** JSON key names of one wallpaper entry; the app reads the same strings. */
    public static final String W_ID = "w_id";
    public static final String LIKE = "like";
    public static final String VIEW = "view";
    public static final String IMAGE = "image";

    /**
     * The text after this prefix is the app id and names a folder under the data folder; for
     * example, "get_wallpapers_by_id/121" lists the folder "121".
     */
    private static final String FEED_PREFIX = "get_wallpapers_by_id/";
    private static final String IMAGES_PREFIX = "images/";
    private static final String COUNTS_FILE = "counts.txt";

    private final File dataDir;
    /**
     * A port of 0 lets the system choose a free one; getPort reports the bound port once the
     * server runs.
     */
    private final int requestedPort;

    /** Per category folder (absolute path): file name -> {likes, views}. Each map is guarded by itself. */
    private final ConcurrentHashMap<String, Map<String, long[]>> counts = new ConcurrentHashMap<>();

    /**
     * Null whenever the server is not running; start, stop and getPort all read and write it under
     * the instance lock.
     */
    private HttpServer server;
    private ExecutorService executor;

    public WallpaperServer(File dataDir, int port) {
        this.dataDir = dataDir.getAbsoluteFile();
        this.requestedPort = port;
    }

    /**
     * A second call while running returns the same instance without binding again.
     */
    public synchronized WallpaperServer start() throws IOException {
        if (server != null) {
            return this;
        }
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort);
        HttpServer s = HttpServer.create(address, 0);
        // Four daemon worker threads run the handlers, so they never keep the JVM alive on their
        // own.
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "wallpaper-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        // One context at the root sends every path through handle, which does the routing.
        s.createContext("/", this::handle);
        s.start();
        server = s;
        executor = pool;
        return this;
    }

    /**
     * Stops at once without waiting for open exchanges, interrupts the workers and waits up to two
     * seconds for them; an interrupted wait restores the thread's interrupt flag.
     */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            try {
                executor.awaitTermination(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            executor = null;
        }
    }

    public synchronized int getPort() {
        // Before start or after stop this is the requested port, which may be 0.
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        // With no arguments it serves "stubs/server/data" on port 8080.
        String dir = args.length > 0 ? args[0] : "stubs/server/data";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        WallpaperServer s = new WallpaperServer(new File(dir), port).start();
        System.out.println("Wallpaper server on " + s.getBaseUrl());
        System.out.flush();
        // The HTTP dispatcher thread is not a daemon, so the process runs until killed.
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Any method but GET gets 404, not 405.
            if (!"GET".equalsIgnoreCase(ex.getRequestMethod())) {
                notFound(ex);
                return;
            }
            String raw = ex.getRequestURI().getRawPath();
            String decoded = ex.getRequestURI().getPath();
            // Routing uses the raw path, but the decoded one is checked for "..", so encoded dots
            // such as "%2e%2e" are turned away too.
            if (raw == null || !raw.startsWith("/") || decoded == null || decoded.contains("..")) {
                notFound(ex);
                return;
            }
            // The three page names must match the whole path exactly; the two prefixes pass the
            // rest on undecoded.
            String path = raw.substring(1);
            if (path.equals("info")) {
                html(ex, "Information");
            } else if (path.equals("news")) {
                html(ex, "News");
            } else if (path.equals("privacy_policy")) {
                html(ex, "Privacy Policy");
            } else if (path.startsWith(FEED_PREFIX)) {
                feed(ex, path.substring(FEED_PREFIX.length()));
            } else if (path.startsWith(IMAGES_PREFIX)) {
                image(ex, path.substring(IMAGES_PREFIX.length()));
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            // A RuntimeException anywhere in routing becomes a plain-text 500; the finally block
            // closes the exchange on every path.
            send(ex, 500, "text/plain; charset=UTF-8", "Internal error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /**
     * An unknown or unsafe id still gets 200 with "[]". For example:
     * [{"cate_name":"Nature","data":[{"w_id":"121-Nature-sea","like":"3","view":"7","image":".../images/121/Nature/sea.png"}]}];
     * the counts go out as JSON strings.
     */
    private void feed(HttpExchange ex, String rawId) throws IOException {
        String id = decodeSegment(rawId);
        StringBuilder json = new StringBuilder("[");
        File appDir = safeName(id) ? new File(dataDir, id) : null;
        if (appDir != null && appDir.isDirectory()) {
            File[] categories = appDir.listFiles(f -> f.isDirectory() && !f.getName().startsWith("."));
            // listFiles gives null on an I/O error; the folder is then treated as empty.
            if (categories == null) {
                categories = new File[0];
            }
            // listFiles has no set order, so sorting by name keeps the category and image order
            // the same from run to run.
            Arrays.sort(categories, (a, b) -> a.getName().compareTo(b.getName()));
            boolean firstCategory = true;
            for (File category : categories) {
                if (!firstCategory) {
                    json.append(',');
                }
                firstCategory = false;
                json.append("{\"cate_name\":").append(quote(category.getName())).append(",\"data\":[");
                File[] images = category.listFiles(f -> f.isFile() && isImageName(f.getName()));
                if (images == null) {
                    images = new File[0];
                }
                Arrays.sort(images, (a, b) -> a.getName().compareTo(b.getName()));
                // counts.txt is read only the first time a category is used; later edits to the
                // file are not seen until restart.
                Map<String, long[]> categoryCounts = countsFor(category);
                boolean firstImage = true;
                for (File img : images) {
                    String name = img.getName();
                    long likes;
                    long views;
                    // Read under the map's lock because image requests raise view counts on worker
                    // threads at the same time.
                    synchronized (categoryCounts) {
                        long[] c = categoryCounts.get(name);
                        likes = c == null ? 0 : c[0];
                        views = c == null ? 0 : c[1];
                    }
                    if (!firstImage) {
                        json.append(',');
                    }
                    firstImage = false;
                    json.append('{')
                            .append(quote(W_ID)).append(':').append(quote(stableId(id, category.getName(), name))).append(',')
                            .append(quote(LIKE)).append(':').append(quote(Long.toString(likes))).append(',')
                            .append(quote(VIEW)).append(':').append(quote(Long.toString(views))).append(',')
                            .append(quote(IMAGE)).append(':').append(quote(imageUrl(id, category.getName(), name)))
                            .append('}');
                }
                json.append("]}");
            }
        }
        json.append(']');
        send(ex, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange ex, String rest) throws IOException {
        // The limit of -1 keeps empty trailing parts, so "121/Nature/" gives three parts with an
        // empty name, which safeName rejects, while "121/Nature/a/b.png" gives four and gets 404.
        String[] parts = rest.split("/", -1);
        if (parts.length != 3) {
            notFound(ex);
            return;
        }
        String id = decodeSegment(parts[0]);
        String category = decodeSegment(parts[1]);
        String name = decodeSegment(parts[2]);
        if (!safeName(id) || !safeName(category) || !safeName(name) || !isImageName(name)) {
            notFound(ex);
            return;
        }
        File categoryDir = new File(new File(dataDir, id), category);
        File file = new File(categoryDir, name);
        // The canonical-path check also turns away files reached through a link that leads out of
        // the data folder.
        if (!file.isFile() || !isInside(file, dataDir)) {
            notFound(ex);
            return;
        }
        byte[] bytes;
        try {
            // The file is read before counting, so a failed read adds no view.
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            notFound(ex);
            return;
        }
        // categoryDir is built on the absolute dataDir, so its key matches the one feed uses for
        // the same folder.
        Map<String, long[]> categoryCounts = countsFor(categoryDir);
        synchronized (categoryCounts) {
            long[] c = categoryCounts.get(name);
            if (c == null) {
                c = new long[] {0, 0};
                categoryCounts.put(name, c);
            }
            // Each image served adds one view; likes are never changed here, and counts live only
            // in memory, never written back to counts.txt.
            c[1]++;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        // ".png" is served as image/png, and ".jpg" or ".jpeg" as image/jpeg.
        send(ex, 200, lower.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
    }

    private void html(HttpExchange ex, String heading) throws IOException {
        // The heading goes into the page as is; each caller passes a fixed string.
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + heading + "</title></head>\n"
                + "<body><h1>" + heading + "</h1>\n"
                + "<p>This page is served by the stand-in wallpaper server for local testing.</p>\n"
                + "</body></html>\n";
        send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        // A length of -1 tells the HTTP server there is no body; otherwise the body length is sent
        // as a fixed length.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ------------------------------------------------------------------ counts

    private Map<String, long[]> countsFor(File categoryDir) {
        return counts.computeIfAbsent(categoryDir.getAbsolutePath(), k -> loadCounts(new File(categoryDir, COUNTS_FILE)));
    }

    /**
     * A missing file gives an empty map, so every count in that category starts at zero.
     */
    private static Map<String, long[]> loadCounts(File file) {
        Map<String, long[]> map = new HashMap<>();
        if (!file.isFile()) {
            return map;
        }
        try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // For example, "sea.png, 3, 7" gives likes 3 and views 7, and "sea.png" alone
                // gives 0 and 0; if a name repeats, the later line wins.
                String[] f = line.split(",");
                String name = f[0].trim();
                if (name.isEmpty()) {
                    continue;
                }
                long likes = f.length > 1 ? parseCount(f[1]) : 0;
                long views = f.length > 2 ? parseCount(f[2]) : 0;
                map.put(name, new long[] {likes, views});
            }
        } catch (IOException e) {
            // Unreadable counts file: every count starts at zero.
        }
        // If reading fails partway, the entries read before the error are kept.
        return map;
    }

    private static long parseCount(String s) {
        try {
            // Negative numbers become 0, and so do text that is not a number and values too large
            // for a long, since parseLong throws for both.
            return Math.max(0, Long.parseLong(s.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ helpers

    private String imageUrl(String id, String category, String name) {
        // Each segment is encoded on its own, so a category "My Pics" becomes "My%20Pics" and the
        // three slashes stay separators.
        return getBaseUrl() + IMAGES_PREFIX + encode(id) + "/" + encode(category) + "/" + encode(name);
    }

    private static String stableId(String id, String category, String fileName) {
        int dot = fileName.lastIndexOf('.');
        // The extension is dropped, so "sea.png" in category "Nature" of app "121" gives
        // "121-Nature-sea"; a name whose only dot is the first character is kept whole.
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        return id + "-" + category + "-" + base;
    }

    private static boolean isImageName(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
    }

    /** A single path segment: not empty, no "..", no separators. */
    private static boolean safeName(String s) {
        // A null from decodeSegment fails here as well, so malformed segments end in 404.
        return s != null && !s.isEmpty() && !s.contains("..") && s.indexOf('/') < 0 && s.indexOf('\\') < 0
                && s.indexOf('\0') < 0;
    }

    private static boolean isInside(File file, File root) {
        try {
            String f = file.getCanonicalPath();
            String r = root.getCanonicalPath();
            // Adding the separator keeps a sibling such as "/data2" from matching the root
            // "/data"; the root itself does not count as inside.
            return f.startsWith(r + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /** Decodes one percent-encoded path segment ("+" stays a plus sign); null if malformed. */
    private static String decodeSegment(String raw) {
        // ".." is rejected before decoding, and decoded segments are checked again by safeName.
        if (raw.contains("..")) {
            return null;
        }
        try {
            // "+" is first turned into "%2B" so that "a+b.png" decodes to "a+b.png" and not "a
            // b.png"; a malformed escape such as "%zz" makes decode throw
            // IllegalArgumentException, which gives null.
            return URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String encode(String s) {
        // URLEncoder turns spaces into "+", which decodeSegment would keep as a plus, so they are
        // written as "%20" to decode back to spaces.
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                case '\b': b.append("\\b"); break;
                case '\f': b.append("\\f"); break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        return b.append('"').toString();
    }
}
