/*
 * Stand-in for the catalogue site (3sk.tv), the settings pages and the video hosts that the app
 * scrapes; not part of the app.
 *
 * It works as an HTTP proxy: a run sets http.proxyHost/https.proxyHost to it (see useAsProxy),
 * so the app's fixed URLs arrive here as absolute-form requests ("GET http://www.3sk.tv/vb/ ...")
 * and are answered from the data file (site-data.txt), re-read at every request. The https hosts,
 * m.ok.ru and the settings pages, arrive as "CONNECT m.ok.ru:443"; the connection is then served
 * over TLS with a self-signed certificate made with keytool once per JVM.
 *
 * A front ServerSocket reads each connection's first line and pipes the connection (decrypted
 * first for CONNECT) to a local com.sun.net.httpserver.HttpServer, which dispatches by host + path.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SiteStandIn {

    private static final String PASSWORD = "changeit";
    private static final String HTML_TYPE = "text/html; charset=UTF-8";
    /** Settings read by the app with .html(): their values are served as raw HTML. */
    private static final Set<String> HTML_KEYS = Set.of("H_c911Annonce", "H_messageBody", "H_updateMessageBody");

    private static Path keyStore;
    private static byte[] png;

    private final Path dataFile;
    private final SSLContext tls;
    private final HttpServer back;
    private final ServerSocket front;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    /** One section of the data file: "[name args...]" followed by its rows. */
    private record Section(String name, List<String> args, List<String> rows) {
    }

    private SiteStandIn(Path dataFile, int port) throws Exception {
        this.dataFile = dataFile;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        tls = serverContext(keyStore());
        back = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        back.createContext("/", this::handle);
        back.setExecutor(Executors.newCachedThreadPool(SiteStandIn::daemon));
        back.start();
        front = new ServerSocket(port, 50, loopback);
        daemon(this::acceptLoop).start();
    }

    /** Starts on 127.0.0.1 on a free port, serving from dataFile, which is re-read at every request. */
    public static SiteStandIn start(Path dataFile) throws Exception {
        return new SiteStandIn(dataFile, 0);
    }

    public int port() {
        return front.getLocalPort();
    }

    /**
     * Sets http.proxyHost/http.proxyPort, https.proxyHost/https.proxyPort to this server, and
     * javax.net.ssl.trustStore (+ trustStorePassword, trustStoreType) to the keystore made for this run.
     */
    public void useAsProxy() {
        String port = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", keyStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public void stop() {
        close(front);
        back.stop(0);
        for (Socket s : open) {
            close(s);
        }
    }

    /** Runs it standalone: args[0] data file (default stubs/site/site-data.txt), args[1] port (default 8088). */
    public static void main(String[] args) throws Exception {
        Path data = Path.of(args.length > 0 ? args[0] : "stubs/site/site-data.txt");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8088;
        SiteStandIn server = new SiteStandIn(data, port);
        System.out.println("Site stand-in on 127.0.0.1:" + server.port() + ", data " + data.toAbsolutePath()
                + ", trust store " + keyStore + " (password " + PASSWORD + ")");
        Thread.currentThread().join();
    }

    // ---- connections ----

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                open.add(client);
                daemon(() -> serve(client)).start();
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop condition decides
            }
        }
    }

    /** Reads the first request line; CONNECT gets TLS. Then pipes the connection to the HttpServer. */
    private void serve(Socket client) {
        Socket backend = null;
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            String line = readLine(in, head);
            if (line == null) {
                return;
            }
            Socket near = client;
            if (line.startsWith("CONNECT ")) {
                String header;
                do {
                    header = readLine(in, head);
                } while (header != null && !header.isEmpty());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
                ssl.setUseClientMode(false);
                near = ssl;
                head.reset();
            }
            backend = new Socket(back.getAddress().getAddress(), back.getAddress().getPort());
            open.add(backend);
            backend.getOutputStream().write(head.toByteArray());
            Socket a = near;
            Socket b = backend;
            daemon(() -> copy(a, b)).start();
            copy(b, a);
        } catch (IOException e) {
            // the client or the server went away
        } finally {
            close(client);
            open.remove(client);
            if (backend != null) {
                close(backend);
                open.remove(backend);
            }
        }
    }

    /** Reads one line byte by byte (so nothing past it is consumed), keeping the raw bytes in raw. */
    private static String readLine(InputStream in, ByteArrayOutputStream raw) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            raw.write(c);
            if (c == '\n') {
                return line.toString().strip();
            }
            line.append((char) c);
        }
        return null;
    }

    /** Copies until either side ends, then closes both. */
    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // connection closed
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "site-stand-in");
        t.setDaemon(true);
        return t;
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = HTML_TYPE;
        byte[] body;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            if (path.endsWith(".jpg") || path.endsWith(".png")) {
                type = "image/png";
                body = png();
            } else {
                String url = host.replaceFirst("^www\\.", "") + path
                        + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
                String page = page(url, parse(Files.readAllLines(dataFile, StandardCharsets.UTF_8)));
                if (page == null) {
                    status = 404;
                    page = html("404 Not Found", "", "<h1>404 Not Found</h1>");
                }
                body = page.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = html("500", "", esc(e.toString())).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** url is host (without "www.") + path + "?query". Returns null for an unknown page. */
    private static String page(String url, List<Section> data) {
        String[] g;
        if ((g = match("3sk\\.tv/p(\\d{1,6})\\.html", url)) != null) {
            return listing(data, "latest", g[1]);
        } else if ((g = match("3sk\\.tv/pdep42-p(\\d{1,6})\\.html", url)) != null) {
            return listing(data, "movies", g[1]);
        } else if ((g = match("3sk\\.tv/pdep55-p(\\d{1,6})\\.html", url)) != null) {
            return listing(data, "completed", g[1]);
        } else if (match("3sk\\.tv/vb/?", url) != null) {
            return index(data);
        } else if ((g = match("3sk\\.tv/vb/forumdisplay\\.php\\?f=(\\d+)", url)) != null) {
            return forum(data, g[1]);
        } else if ((g = match("3sk\\.tv/vb/showthread\\.php\\?t=(\\d+)", url)) != null) {
            return post(data, g[1]);
        } else if ((g = match("3sk\\.tv/watch/([\\w-]+)\\.html", url)) != null) {
            return watch(data, g[1]);
        } else if (match("updates\\.example/C/?", url) != null) {
            return settings(data, "settings");
        } else if (match("notify-config\\.example/C/?", url) != null) {
            return settings(data, "notify");
        } else if ((g = match("dailymotion\\.com/video/([\\w-]+)", url)) != null) {
            return dailymotion(data, g[1]);
        } else if ((g = match("vidshare\\.tv/embed-([\\w-]+)\\.html", url)) != null) {
            return vidshare(data, g[1]);
        } else if ((g = match("m\\.ok\\.ru/video/([\\w-]+)", url)) != null) {
            return okru(data, g[1]);
        } else if ((g = match("ma-sh\\.info/([\\w-]+)", url)) != null) {
            return mash(data, g[1]);
        }
        return null;
    }

    private static String[] match(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.matches()) {
            return null;
        }
        String[] groups = new String[m.groupCount() + 1];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = m.group(i);
        }
        return groups;
    }

    // ---- pages ----

    /**
     * A page of cards: page n shows rows [n*size, (n+1)*size); past the end, an empty container. A
     * row with an empty image path gives a card without its image link, and a row without its
     * details cell a card without the details element.
     */
    private static String listing(List<Section> data, String name, String page) {
        Section s = section(data, name, null);
        if (s == null) {
            return null;
        }
        int size = Integer.parseInt(s.args().get(0));
        int n = Integer.parseInt(page);
        StringBuilder b = new StringBuilder("<div class=\"article_content\">\n");
        for (long i = (long) n * size; i < Math.min((long) (n + 1) * size, s.rows().size()); i++) {
            String[] c = cells(s.rows().get((int) i));
            b.append("<div class=\"col-xs-6 col-md-4\"><div class=\"article\"><h2><a href=\"").append(esc(c[0]))
                    .append("\">").append(esc(c[1])).append("</a></h2>")
                    .append(c[2].isEmpty() ? "" : "<a href=\"" + esc(c[0]) + "\"><img src=\"" + esc(c[2]) + "\"></a>")
                    .append(c.length > 3 ? "<div class=\"details\"><p>" + esc(c[3]) + "</p></div>" : "").append("</div></div>\n");
        }
        return html(name + " " + page, "", b.append("</div>").toString());
    }

    /** The forum index: one row per forum, one anchor per row. */
    private static String index(List<Section> data) {
        Section s = section(data, "index", null);
        if (s == null) {
            return null;
        }
        StringBuilder b = new StringBuilder("<table class=\"forums\"><tbody id=\"collapseobj_forumbit_5\">\n");
        for (String row : s.rows()) {
            String[] c = cells(row);
            String img = c.length > 2 && !c[2].isEmpty() ? "<img src=\"" + esc(c[2]) + "\">" : "";
            b.append("<tr><td>").append(img).append("</td><td><a href=\"forumdisplay.php?f=").append(esc(c[0]))
                    .append("\">").append(esc(c[1])).append("</a></td></tr>\n");
        }
        return html("Forums", "", b.append("</tbody></table>").toString());
    }

    /** A forum: forumdisplay links go to a table.tborder, thread links to #threadslist. */
    private static String forum(List<Section> data, String id) {
        Section s = section(data, "forum", id);
        if (s == null) {
            return null;
        }
        StringBuilder forums = new StringBuilder();
        StringBuilder threads = new StringBuilder();
        for (String row : s.rows()) {
            String[] c = cells(row);
            (c[0].contains("forumdisplay") ? forums : threads).append("<tr><td><a href=\"").append(esc(c[0]))
                    .append("\">").append(esc(c[1])).append("</a></td></tr>\n");
        }
        String body = (forums.length() > 0 ? "<table class=\"tborder\">\n" + forums + "</table>\n" : "")
                + "<table id=\"threadslist\"><tbody>\n" + threads + "</tbody></table>";
        return html("Forum " + id, "", body);
    }

    /** A post: its server links, in the data's order. */
    private static String post(List<Section> data, String id) {
        Section s = section(data, "post", id);
        if (s == null) {
            return null;
        }
        StringBuilder b = new StringBuilder("<div class=\"postat-hyper\">\n");
        for (String link : s.rows()) {
            b.append("<a href=\"").append(esc(link)).append("\" target=\"_blank\">").append(esc(link)).append("</a><br>\n");
        }
        return html("Thread " + id, "", b.append("</div>").toString());
    }

    /** A site watch page: one iframe (one server) or several (the parts of a split episode). */
    private static String watch(List<Section> data, String id) {
        Section s = section(data, "watch", id);
        if (s == null) {
            return null;
        }
        StringBuilder b = new StringBuilder("<div id=\"replaceme-1\">\n");
        for (String src : s.rows()) {
            b.append("<iframe src=\"").append(esc(src)).append("\" width=\"640\" height=\"360\" frameborder=\"0\"></iframe>\n");
        }
        return html("Watch " + id, "", b.append("</div>").toString());
    }

    /** The settings or notification page: one element per key inside #H_content. */
    private static String settings(List<Section> data, String name) {
        Section s = section(data, name, null);
        if (s == null) {
            return null;
        }
        StringBuilder outside = new StringBuilder();
        StringBuilder content = new StringBuilder("<div id=\"H_content\">\n");
        for (String row : s.rows()) {
            int eq = row.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = row.substring(0, eq).trim();
            String value = row.substring(eq + 1).trim();
            if (key.equals("H_updateDateAndTime")) {
                outside.append(div(key, esc(value)));
            } else if (key.equals("H_blackListLinks")) {
                StringBuilder links = new StringBuilder();
                for (String link : value.split("\\s+")) {
                    if (!link.isEmpty()) {
                        links.append("<p>").append(esc(link)).append("</p>");
                    }
                }
                content.append(div(key, links.toString()));
            } else {
                content.append(div(key, HTML_KEYS.contains(key) ? value : esc(value)));
            }
        }
        return html(name, "", outside + content.append("</div>").toString());
    }

    private static String div(String id, String inner) {
        return "<div id=\"" + esc(id) + "\">" + inner + "</div>\n";
    }

    /** A Dailymotion video page: og:image and a script with the "qualities" object. */
    private static String dailymotion(List<Section> data, String id) {
        String[] row = row(data, "dailymotion", id);
        if (row == null) {
            return null;
        }
        String base = "http://www.dailymotion.com/cdn/" + id + "/";
        StringBuilder q = new StringBuilder("{\"auto\":[{\"type\":\"application/x-mpegURL\",\"url\":\"")
                .append(base).append("auto.m3u8\"}]");
        for (String quality : row[1].split("\\s+")) {
            q.append(",\"").append(quality).append("\":[{\"type\":\"video/mp4\",\"url\":\"")
                    .append(base).append(quality).append(".mp4\"}]");
        }
        q.append("}");
        String meta = "<meta property=\"og:image\" content=\"http://www.3sk.tv/images/dm/" + id + ".jpg\">";
        String script = "<script>var __PLAYER_CONFIG__ = {\"metadata\":{\"id\":\"" + id + "\",\"qualities\":"
                + q + ",\"other\":1}};</script>";
        return html("Dailymotion " + id, meta, script);
    }

    /** A vidshare embed page: a player script with a "sources" array. */
    private static String vidshare(List<Section> data, String id) {
        String[] row = row(data, "vidshare", id);
        if (row == null) {
            return null;
        }
        StringBuilder sources = new StringBuilder();
        for (String label : row[1].split("\\s+")) {
            sources.append(sources.length() > 0 ? "," : "").append("{file:\"http://vidshare.tv/files/")
                    .append(id).append("/").append(label).append(".mp4\",label:\"").append(label).append("\"}");
        }
        String script = "<div id=\"vplayer\"></div>\n<script type=\"text/javascript\">jwplayer(\"vplayer\").setup({sources:["
                + sources + "],image:\"http://vidshare.tv/images/" + id + ".jpg\",width:\"100%\"});</script>";
        return html("vidshare " + id, "", script);
    }

    /** The mobile OK.ru page: a link to the stream around its thumbnail. */
    private static String okru(List<Section> data, String id) {
        String[] row = row(data, "okru", id);
        if (row == null) {
            return null;
        }
        return html("OK " + id, "", "<div id=\"mvplayer_cont\"><a href=\"" + esc(row[1]) + "\"><img src=\""
                + esc(row[2]) + "\"></a></div>");
    }

    /** A ma-sh.info page: the continue link to the real server. */
    private static String mash(List<Section> data, String id) {
        String[] row = row(data, "mash", id);
        if (row == null) {
            return null;
        }
        return html("ma-sh " + id, "", "<div id=\"continue\"><a href=\"" + esc(row[1]) + "\">Continue</a></div>");
    }

    private static String html(String title, String head, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>" + head
                + "</head><body>\n" + body + "\n</body></html>\n";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- data file ----

    private static List<Section> parse(List<String> lines) {
        List<Section> sections = new ArrayList<>();
        Section current = null;
        for (String raw : lines) {
            String line = raw.replace("\uFEFF", "").strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                String[] words = line.substring(1, line.length() - 1).trim().split("\\s+");
                current = new Section(words[0], List.of(words).subList(1, words.length), new ArrayList<>());
                sections.add(current);
            } else if (current != null) {
                current.rows().add(line);
            }
        }
        return sections;
    }

    /** The first section with this name (and, if arg is not null, with arg among its arguments). */
    private static Section section(List<Section> data, String name, String arg) {
        for (Section s : data) {
            if (s.name().equals(name) && (arg == null || s.args().contains(arg))) {
                return s;
            }
        }
        return null;
    }

    /** The cells of the row of section name whose first cell is id. */
    private static String[] row(List<Section> data, String name, String id) {
        Section s = section(data, name, null);
        if (s != null) {
            for (String row : s.rows()) {
                String[] c = cells(row);
                if (c[0].equals(id) && c.length > 1) {
                    return c;
                }
            }
        }
        return null;
    }

    private static String[] cells(String row) {
        return row.split("\\s*\\|\\s*", -1);
    }

    // ---- TLS and images ----

    /** Makes the keystore for the https hosts with keytool, once per JVM, in a temp dir. */
    private static synchronized Path keyStore() throws Exception {
        if (keyStore == null) {
            Path dir = Files.createTempDirectory("site-stand-in");
            Path file = dir.resolve("m.ok.ru.p12");
            dir.toFile().deleteOnExit();
            file.toFile().deleteOnExit();
            String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "m.ok.ru", "-keyalg", "RSA",
                    "-keysize", "2048", "-dname", "CN=m.ok.ru", "-validity", "30",
                    "-ext", "san=dns:m.ok.ru,dns:updates.example,dns:www.notify-config.example",
                    "-storetype", "PKCS12", "-keystore", file.toString(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            String output = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            keyStore = file;
        }
        return keyStore;
    }

    private static SSLContext serverContext(Path file) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** A 16x16 solid-colour PNG, served for every .jpg and .png path. */
    private static synchronized byte[] png() throws IOException {
        if (png == null) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) {
                for (int y = 0; y < 16; y++) {
                    image.setRGB(x, y, 0x2980b9);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
        }
        return png;
    }
}
