// Replacement backend for tests/runs: the HTTP server on 127.0.0.1 that stands in for every host of
// the manifest meta-data (path prefix per host key), and the FTP server whose root the image host
// serves. Tests call start()/stop() and read codes, statistics hits and state; main() runs both.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class Backend {

    /** HTTP port (default 18080); the manifest hosts name 127.0.0.1:18080. */
    public static final String PROP_PORT = "backend.port";
    /** FTP port (default 21, the port the app's FTP client uses). */
    public static final String PROP_FTP_PORT = "backend.ftp.port";
    /** FTP root folder, served by the image host (default: a new temp dir). */
    public static final String PROP_FTP_ROOT = "backend.ftp.root";
    /** Data file to use instead of backend-data.json from the class path. */
    public static final String PROP_DATA = "backend.data";
    /** "true": print every request to stdout (main() turns it on). */
    public static final String PROP_VERBOSE = "backend.verbose";

    public static final String FTP_USER = "velmerio";
    public static final String FTP_PASSWORD = "velmerio-ftp";

    private static final List<String> HOSTS = Arrays.asList(
            "base", "coupon", "member", "item", "order", "show", "imserv", "midway", "img", "stat", "update");
    private static final byte[] PIXEL_GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, -1, -1, -1, 0, 0, 0, 33,
            -7, 4, 1, 0, 0, 0, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};

    /** One statistics pixel request: kind "tgs" (page view) or "scp" (click), with its query. */
    public static final class Hit {
        public final String kind;
        public final String query;
        public final Map<String, String> params;
        public final Map<String, String> cookies;
        public final long time = System.currentTimeMillis();

        Hit(String kind, Req r) {
            this.kind = kind;
            this.query = r.query;
            this.params = Collections.unmodifiableMap(r.flat());
            this.cookies = Collections.unmodifiableMap(r.cookies);
        }

        @Override
        public String toString() {
            return kind + "?" + query;
        }
    }

    private static HttpServer http;
    private static FtpServer ftp;
    private static int port, ftpPort;
    private static File root;
    private static volatile Api api;
    private static final List<Hit> hits = Collections.synchronizedList(new ArrayList<Hit>());
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static final AtomicInteger uploadFaults = new AtomicInteger(), uploadAttempts = new AtomicInteger();

    private Backend() {
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts the HTTP and FTP servers (no-op when running). */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        try {
            port = Integer.getInteger(PROP_PORT, 18080);
            ftpPort = Integer.getInteger(PROP_FTP_PORT, 21);
            String rootProp = System.getProperty(PROP_FTP_ROOT);
            if (rootProp != null) {
                root = new File(rootProp);
            } else if (root == null) {
                root = Files.createTempDirectory("backend-ftp").toFile();
            }
            root.mkdirs();
            reset();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            server.createContext("/", Backend::handle);
            server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "backend-http");
                    t.setDaemon(true);
                    return t;
                }
            }));
            server.start();
            http = server;
            ftp = startFtp();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("backend failed to start", e);
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (ftp != null) {
            ftp.stop();
            ftp = null;
        }
    }

    public static synchronized boolean isRunning() {
        return http != null;
    }

    /** Reloads the data file and drops all state (members, codes, records, hits, request log). */
    public static synchronized void reset() {
        String base = baseUrl();
        JSONObject data = JSON.parseObject(readData().replace("{base}", base), Feature.OrderedField);
        hits.clear();
        requests.clear();
        uploadFaults.set(0);
        uploadAttempts.set(0);
        api = new Api(data, base);
        prepareFiles(data);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty(PROP_VERBOSE, System.getProperty(PROP_VERBOSE, "true"));
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(Backend::stop));
        System.out.println("[backend] HTTP on " + baseUrl() + ", FTP on 127.0.0.1:" + ftpPort + " (" + FTP_USER + "/"
                + FTP_PASSWORD + "), FTP root " + root + ". Codes sent to phones are printed here. Ctrl-C stops.");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- accessors for tests

    public static int port() {
        return port;
    }

    public static int ftpPort() {
        return ftpPort;
    }

    public static File ftpRoot() {
        return root;
    }

    /** "http://127.0.0.1:&lt;port&gt;" */
    public static String baseUrl() {
        return "http://127.0.0.1:" + (port == 0 ? Integer.getInteger(PROP_PORT, 18080) : port);
    }

    /** The last code sent to this phone (SMS or voice), or null. */
    public static String lastCode(String phone) {
        synchronized (api) {
            JSONObject c = api.codes.get(phone);
            return c == null ? null : c.getString("code");
        }
    }

    /** Statistics pixel hits so far, oldest first. */
    public static List<Hit> statHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    /** Every request so far as "METHOD /path?query", oldest first. */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * The live member record (id, cellPhone, password, token, nickName, photoUrl, validate,
     * registerTime, fansCount, favorCount, msgConfig {configId: isReceive}), or null.
     */
    public static JSONObject member(String phone) {
        synchronized (api) {
            return api.members.get(phone);
        }
    }

    /** Makes the member's current token invalid, as an expired session would be. */
    public static void revokeToken(String phone) {
        synchronized (api) {
            api.revokeToken(api.members.get(phone));
        }
    }

    /** The member's fitting records (id, skuId, productId, imageUrl, createTime), newest first. */
    public static List<JSONObject> fittings(String phone) {
        synchronized (api) {
            JSONObject m = api.members.get(phone);
            return m == null ? Collections.<JSONObject>emptyList() : api.fittingsOf(m);
        }
    }

    /** The member's buyer shows (id, fittingItemId, images, content, createTime). */
    public static List<JSONObject> shows(String phone) {
        synchronized (api) {
            JSONObject m = api.members.get(phone);
            return m == null ? Collections.<JSONObject>emptyList() : api.showsOf(m);
        }
    }

    /** The live pay order (id, memberId, amount in cents, title, state waiting/paid, payRequests [type]). */
    public static JSONObject order(long id) {
        synchronized (api) {
            return api.order(id);
        }
    }

    /** Adds a pay order waiting for payment to the member. */
    public static JSONObject addOrder(String phone, long id, int amountCents, String title) {
        synchronized (api) {
            return api.addOrder(api.members.get(phone), id, amountCents, title, "waiting");
        }
    }

    /** Puts a message (content: JSON text) into the member's message list. */
    public static void addMessage(String phone, int messageCode, String title, String content) {
        synchronized (api) {
            api.addMessage(api.members.get(phone), messageCode, title, content, 0);
        }
    }

    /** The member's messages on the server. */
    public static List<JSONObject> messages(String phone) {
        synchronized (api) {
            List<JSONObject> out = new ArrayList<>();
            JSONObject m = api.members.get(phone);
            for (JSONObject msg : api.messages) {
                if (m != null && msg.getLongValue("memberId") == m.getLongValue("id")) {
                    out.add(msg);
                }
            }
            return out;
        }
    }

    /** The FTP server refuses the next n uploads (STOR answered 451), as a server in trouble would. */
    public static void failNextUploads(int n) {
        uploadFaults.set(n);
    }

    /** FTP uploads (STOR) tried since the last reset, refused ones included. */
    public static int uploadAttempts() {
        return uploadAttempts.get();
    }

    /** The live data (from the data file, {base} filled in); changes show in later answers. */
    public static JSONObject data() {
        return api.data;
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            path = path.startsWith("/") ? path.substring(1) : path;
            int slash = path.indexOf('/');
            String first = slash < 0 ? path : path.substring(0, slash);
            String host = HOSTS.contains(first) ? first : "";
            String rest = host.isEmpty() ? path : slash < 0 ? "" : path.substring(slash + 1);
            String line = ex.getRequestMethod() + " " + ex.getRequestURI();
            requests.add(line);
            if (Boolean.getBoolean(PROP_VERBOSE)) {
                System.out.println("[backend] " + line);
            }
            Req r = new Req(ex, rest);
            if ("img".equals(host)) {
                serveFile(ex, rest);
            } else if ("stat".equals(host) && (rest.equals("tgs.gif") || rest.equals("scp.gif"))) {
                hits.add(new Hit(rest.substring(0, 3), r));
                send(ex, 200, "image/gif", PIXEL_GIF);
            } else if ("update".equals(host) && rest.startsWith("apk/")) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else if (host.isEmpty()) {
                serveRoot(ex, rest);
            } else {
                JSONObject out = api.handle(host, r);
                if (out == null) {
                    sendJson(ex, 404, "{\"code\":404,\"success\":false,\"message\":\"no such endpoint: " + rest + "\"}");
                } else {
                    sendJson(ex, 200, out.toJSONString());
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                sendJson(ex, 500, "{\"code\":500,\"success\":false,\"message\":\"server error\"}");
            } catch (Exception ignored) {
                // the response was already under way
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws java.io.IOException {
        send(ex, status, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The "host" root: the page-code table and plain pages for any .html path. */
    private static void serveRoot(HttpExchange ex, String path) throws java.io.IOException {
        if (path.equals("setting/currentPageCode.json")) {
            sendJson(ex, 200, api.data.getJSONObject("pageCodes").toJSONString());
        } else if (path.isEmpty() || path.endsWith(".html")) {
            String title = path.isEmpty() ? "index.html" : path;
            // popup pages tell the app's popup bridge that they are ready to be shown
            String script = path.startsWith("popup/") ? "<script>if(window.app&&app.tgWebOver){app.tgWebOver();}</script>" : "";
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                    + title + "</h3>" + script + "</body></html>";
            send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            sendJson(ex, 404, "{\"code\":404,\"success\":false,\"message\":\"not found\"}");
        }
    }

    /** The image host: files under the FTP root. */
    private static void serveFile(HttpExchange ex, String path) throws java.io.IOException {
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName().toLowerCase();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".json") ? "application/json;charset=UTF-8"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        try (InputStream in = new FileInputStream(file)) {
            send(ex, 200, type, Req.readAll(in));
        }
    }

    // ---------------------------------------------------------------- data and files

    private static String readData() {
        try {
            String file = System.getProperty(PROP_DATA);
            InputStream in = file != null ? new FileInputStream(file) : Backend.class.getResourceAsStream("/backend-data.json");
            if (in == null) {
                throw new IllegalStateException("backend-data.json not on the class path");
            }
            try {
                return new String(Req.readAll(in), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes the FTP config JSON and draws a placeholder for every image the data names that is missing. */
    private static void prepareFiles(JSONObject data) {
        try {
            File config = new File(root, "tgouApp/config/AppConfig.json");
            config.getParentFile().mkdirs();
            Files.write(config.toPath(), JSON.toJSONString(data.get("appConfig"), true).getBytes(StandardCharsets.UTF_8));
            List<String> images = new ArrayList<>();
            collectImages(data, images);
            JSONObject sizes = data.getJSONObject("imageSizes");
            for (String rel : images) {
                File file = new File(root, rel);
                if (!file.exists()) {
                    JSONArray size = sizes == null ? null : sizes.getJSONArray(rel);
                    drawPlaceholder(file, size == null ? 640 : size.getIntValue(0), size == null ? 400 : size.getIntValue(1));
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collectImages(Object node, List<String> out) {
        if (node instanceof Map) {
            for (Object v : ((Map<?, ?>) node).values()) {
                collectImages(v, out);
            }
        } else if (node instanceof List) {
            for (Object v : (List<?>) node) {
                collectImages(v, out);
            }
        } else if (node instanceof String) {
            String s = (String) node;
            String img = baseUrl() + "/img/";
            String rel = s.startsWith(img) ? s.substring(img.length()) : s.contains("://") || s.contains(" ") ? null : s;
            if (rel != null && rel.matches("[\\w./-]+\\.(png|jpg|jpeg)") && !out.contains(rel)) {
                out.add(rel);
            }
        }
    }

    /** One solid colour per name, with a darker frame. */
    private static void drawPlaceholder(File file, int w, int h) throws java.io.IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = Color.getHSBColor((file.getPath().hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
        g.setColor(color.darker());
        g.fillRect(0, 0, w, h);
        g.setColor(color);
        int border = Math.max(2, Math.min(w, h) / 20);
        g.fillRect(border, border, w - 2 * border, h - 2 * border);
        g.dispose();
        file.getParentFile().mkdirs();
        String name = file.getName().toLowerCase();
        ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
    }

    /** The APK the update host serves, built from the update record it offers now. */
    static byte[] apk() {
        return buildApk(data().getJSONObject("update"));
    }

    /** A small archive naming the new version. */
    private static byte[] buildApk(JSONObject u) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            ZipEntry entry = new ZipEntry("assets/version.txt");
            entry.setTime(0); // no build time in it: a record gives the same bytes, size and MD5 each time
            zip.putNextEntry(entry);
            zip.write((u.getString("pkgName") + " " + u.getString("versionName") + " (" + u.getIntValue("versionCode") + ")")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- FTP

    private static FtpServer startFtp() throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(ftpPort);
        DataConnectionConfigurationFactory dataConnection = new DataConnectionConfigurationFactory();
        dataConnection.setPassiveAddress("127.0.0.1");
        dataConnection.setActiveLocalAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(dataConnection.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());

        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(FTP_USER);
        user.setPassword(FTP_PASSWORD);
        user.setHomeDirectory(root.getAbsolutePath());
        user.setAuthorities(Arrays.<Authority>asList(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
        users.save(user);
        factory.setUserManager(users);
        // FtpServer clears this map when it stops: a mutable one.
        factory.setFtplets(new java.util.HashMap<String, org.apache.ftpserver.ftplet.Ftplet>(Collections.singletonMap("faults", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws org.apache.ftpserver.ftplet.FtpException, java.io.IOException {
                if ("STOR".equalsIgnoreCase(request.getCommand())) {
                    uploadAttempts.incrementAndGet();
                    if (uploadFaults.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                        session.getDataConnection().closeDataConnection();
                        session.write(new DefaultFtpReply(451, "Requested action aborted: local error in processing."));
                        return FtpletResult.SKIP;
                    }
                }
                return super.beforeCommand(session, request);
            }
        })));

        FtpServer server = factory.createServer();
        server.start();
        return server;
    }
}
