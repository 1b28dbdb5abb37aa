package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A STAND-IN for the app's two servers (the feed server and the groups backend), on this machine.
 * It is not the real service: it serves the documents it is given and keeps the groups state in memory.
 *
 * Start: {@code java stubserver.StandInServer [port] [data folder] [token]} (defaults 48443, stubs/server/data,
 * mirivex-stand-in-token); see stubs/server/README.md for the Maven command and every endpoint.
 *
 * HTTPS only (several app classes cast to HttpsURLConnection): a self-signed key for localhost/127.0.0.1 is made
 * at start with the JDK's keytool in a temp keystore; {@link #trustStore()} holds its certificate for the clients.
 *
 * A request is dispatched on the LAST path segment only (the version segment is not looked at):
 * - /files/{id}/{name}: an upload the backend holds (photos, attachments);
 * - a backend endpoint ({@link Backend#handles}): the groups backend's, the main app's form posts and poll votes,
 *   answered from the backend's state (see Backend);
 * - anything else is a document of the data folder: the file named like the segment, or {segment}.{mid} when the
 *   query has mid and that file exists; none answers 404.
 */
public final class StandInServer implements HttpHandler {

    public static final int DEFAULT_PORT = 48443;
    public static final String DEFAULT_TOKEN = "mirivex-stand-in-token";

    private final File dataDir;
    private final Backend backend;
    private final List<Request> requests = new ArrayList<>();
    private HttpsServer server;
    private KeyStore trustStore;

    public StandInServer(File dataDir, String token) {
        this.dataDir = dataDir;
        this.backend = new Backend(token, dataDir);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        String token = args.length > 2 ? args[2] : DEFAULT_TOKEN;
        StandInServer s = new StandInServer(data, token);
        s.start(port);
        System.out.println("Stand-in server: https://localhost:" + port + "/ serving " + data.getAbsolutePath());
    }

    public File dataDir() {
        return dataDir;
    }

    public Backend backend() {
        return backend;
    }

    /** The requests answered so far, oldest first (documents, endpoints and files alike). */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    /** The certificate the server presents, as a trust store for clients. */
    public KeyStore trustStore() {
        return trustStore;
    }

    public HttpsServer httpServer() {
        return server;
    }

    public synchronized void start(int port) throws Exception {
        File dir = Files.createTempDirectory("stand-in-key").toFile();
        File keyFile = new File(dir, "server.p12");
        char[] pass = "stand-in".toCharArray();
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keyFile.getPath(),
                "-storepass", "stand-in", "-keypass", "stand-in").redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(out, StandardCharsets.UTF_8));
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keys.load(in, pass);
        }
        Certificate cert = keys.getCertificate("stand-in");
        trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("stand-in", cert);

        // The JVM's own providers: under Robolectric Conscrypt comes first, and the JDK's TLS then can't start.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        backend.setBaseUrl("https://localhost:" + port + "/");
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Answers on a server that is already running (started by an earlier instance) instead of starting one. */
    public synchronized void serveOn(HttpsServer running, int port) {
        backend.setBaseUrl("https://localhost:" + port + "/");
        running.removeContext("/");
        running.createContext("/", this);
        server = running;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = Request.parse(ex);
            synchronized (requests) {
                requests.add(req);
            }
            if (req.path.startsWith("/files/")) {
                reply = backend.file(req.path);
            } else if (backend.handles(req.name)) {
                reply = backend.handle(req);
            } else {
                reply = document(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Backend.status(500, String.valueOf(e)));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private Reply document(Request req) throws IOException {
        File file = null;
        String mid = req.params.get("mid");
        if (mid != null && !mid.isEmpty()) {
            file = safeFile(req.name + "." + mid);
        }
        if (file == null) {
            file = safeFile(req.name);
        }
        if (file == null) {
            return new Reply(404, "text/plain", ("No document " + req.name).getBytes(StandardCharsets.UTF_8));
        }
        byte[] body = Files.readAllBytes(file.toPath());
        return new Reply(200, contentType(file.getName(), body), body);
    }

    private File safeFile(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            return null;
        }
        File f = new File(dataDir, name);
        return f.isFile() ? f : null;
    }

    static String contentType(String name, byte[] body) {
        String n = name.toLowerCase();
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        if (n.endsWith(".ics")) return "text/calendar; charset=utf-8";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        for (byte b : body) {
            if (b == '<') return "text/xml; charset=utf-8";
            if (b == '{' || b == '[') return "application/json; charset=utf-8";
            if (!Character.isWhitespace(b) && b != (byte) 0xEF && b != (byte) 0xBB && b != (byte) 0xBF) break;
        }
        return "application/octet-stream";
    }

    /** An HTTP answer. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8",
                    Backend.GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A parsed request: query, urlencoded form and multipart text parts in params, file parts in files. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String name;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Backend.Upload> files = new LinkedHashMap<>();

        Request(String method, String path) {
            this.method = method;
            this.path = path;
            String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            this.name = p.substring(p.lastIndexOf('/') + 1);
        }

        public String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        static Request parse(HttpExchange ex) throws IOException {
            Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath());
            decodeForm(ex.getRequestURI().getRawQuery(), r.params);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                in.transferTo(bos);
            }
            byte[] body = bos.toByteArray();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && type != null) {
                if (type.startsWith("multipart/")) {
                    int b = type.indexOf("boundary=");
                    String boundary = type.substring(b + 9).replace("\"", "");
                    int semi = boundary.indexOf(';');
                    if (semi >= 0) boundary = boundary.substring(0, semi);
                    parseMultipart(body, boundary.trim(), r);
                } else if (type.startsWith("application/x-www-form-urlencoded")) {
                    decodeForm(new String(body, StandardCharsets.UTF_8), r.params);
                }
            }
            return r;
        }

        static void decodeForm(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private static void parseMultipart(byte[] body, String boundary, Request r) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int contentEnd = next - 2; // CRLF before the next delimiter
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, contentEnd));
                String name = attr(head, "name");
                String filename = attr(head, "filename");
                if (filename != null) {
                    String ctype = "application/octet-stream";
                    for (String line : head.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) ctype = line.substring(13).trim();
                    }
                    r.files.put(name, new Backend.Upload(filename, ctype, content));
                } else if (name != null) {
                    r.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            for (String line : head.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) continue;
                for (String part : line.split(";")) {
                    String t = part.trim();
                    if (t.startsWith(key + "=")) {
                        return t.substring(key.length() + 1).replace("\"", "");
                    }
                }
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
