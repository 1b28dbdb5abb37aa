package com.talredex.Mirivex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpsServer;
import com.talredex.Mirivex.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.internal.tls.OkHostnameVerifier;
import stubserver.Backend;
import stubserver.StandInServer;

/**
 * Shared test support, the host's part: the stand-in server of stubs/server runs in this JVM on the port that
 * R.string.baseFeedUrl names, with an empty temp data folder that tests write their feed documents into, and
 * this JVM trusts its certificate (as a device trusts the real servers').
 *
 * Robolectric loads test classes once per sandbox (per SDK/config), so the running HTTPS server is kept JVM-wide
 * (a platform MBean) and a later sandbox only puts its own handler (and backend state) on it.
 */
public final class StandIn {

    private static final String MBEAN = "mirivex.standin:type=Server";
    private static final String DATA = "mirivex.standin.data";
    /** Which sandbox's server answers on the running HTTPS server now. */
    private static final String OWNER = "mirivex.standin.owner";

    private static StandInServer server;
    private static int port;
    private static final String ID = java.util.UUID.randomUUID().toString();

    private StandIn() {
    }

    /** The server, started on first use (and its certificate trusted). */
    public static StandInServer server() {
        return serve(null);
    }

    /**
     * As {@link #server()}, serving the documents of {@code dataDir} (LaunchApp: stubs/server/data) when this
     * call starts the server; null = a new empty temp folder.
     */
    public static synchronized StandInServer serve(File dataDir) {
        if (server != null) {
            // Another sandbox may have put its handler on the server since: answer with this one again.
            if (!ID.equals(System.getProperty(OWNER))) {
                server.serveOn(server.httpServer(), port);
                System.setProperty(OWNER, ID);
            }
            return server;
        }
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            port = URI.create(ctx.getString(R.string.baseFeedUrl)).getPort();
            String token = ctx.getString(R.string.feed_token);
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName(MBEAN);
            if (mbs.isRegistered(name)) {
                // Started by another sandbox of this JVM: answer on it with this sandbox's handler.
                StandInServer s = new StandInServer(new File(System.getProperty(DATA)), token);
                s.serveOn((HttpsServer) mbs.invoke(name, "get", null, null), port);
                server = s;
            } else {
                File data = dataDir != null ? dataDir : Files.createTempDirectory("stand-in-data").toFile();
                System.setProperty(DATA, data.getPath());
                StandInServer s = new StandInServer(data, token);
                s.start(port);
                trust(s.trustStore());
                HttpsServer running = s.httpServer();
                Supplier<Object> get = () -> running;
                mbs.registerMBean(new StandardMBean(get, Supplier.class), name);
                server = s;
            }
            System.setProperty(OWNER, ID);
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in server did not start", e);
        }
    }

    public static Backend backend() {
        return server().backend();
    }

    /** Writes the document the server answers for feed {@code name} (the last path segment of its URL). */
    public static File feed(String name, String body) {
        File f = new File(server().dataDir(), name);
        try {
            Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return f;
    }

    /** The document for feed {@code name} asked with {@code mid=moduleId}. */
    public static File feed(String name, String moduleId, String body) {
        return feed(name + "." + moduleId, body);
    }

    /** The requests the server answered since it started or since the last reset(), oldest first. */
    public static List<StandInServer.Request> requests() {
        return server().requests();
    }

    /** Empties the data folder (when it is a temp folder), the backend's state and the request log. */
    public static void reset() {
        File dir = server().dataDir();
        File[] files = dir.getName().startsWith("stand-in-data") ? dir.listFiles() : null;
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        backend().reset();
        server().clearRequests();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10_000);
    }

    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met within " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Makes this JVM trust the server's certificate: the default trust store (the JDK's CA certificates plus
     * this one, which OkHttp's and HttpsURLConnection's default trust managers read), the default SSL context,
     * and Android's default host name check (OkHostnameVerifier; the JDK's default verifier refuses every host).
     */
    private static void trust(KeyStore serverCert) throws Exception {
        KeyStore all = KeyStore.getInstance(KeyStore.getDefaultType());
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        if (cacerts.isFile()) {
            try (InputStream in = new FileInputStream(cacerts)) {
                all.load(in, "changeit".toCharArray());
            }
        } else {
            all.load(null, null);
        }
        all.setCertificateEntry("mirivex-stand-in", serverCert.getCertificate("stand-in"));
        File store = File.createTempFile("stand-in-trust", ".p12");
        try (OutputStream out = new FileOutputStream(store)) {
            all.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType());

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(all);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(ssl);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
    }
}
