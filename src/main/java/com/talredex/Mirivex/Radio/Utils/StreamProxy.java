/*
 * Runs an accept loop on a loopback server socket. init binds the socket, getPort tells callers
 * where to point the player, start launches run on its own thread, and stop ends it. Each accepted
 * client is served to the end on that same thread by processRequest, which relays one upstream
 * HTTP response.
 */
package com.talredex.Mirivex.Radio.Utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Local HTTP proxy for old MediaPlayers that cannot stream some servers themselves. A request for
 * "http://127.0.0.1:<port>/<stream url>" is answered with the body of the stream URL.
 */
public class StreamProxy implements Runnable {

    private static final String TAG = "StreamProxy";
    private ServerSocket socket;
    private Thread thread;
    private volatile boolean isRunning;

    public void init() {
        try {
            socket = new ServerSocket(0, 0, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
            // The 5-second accept timeout lets run check isRunning again even when no client
            // comes.
            socket.setSoTimeout(5000);
        } catch (IOException e) {
            Log.e(TAG, "Error initializing server", e);
        }
    }

    public int getPort() {
        // 0 means init failed or was never called.
        return socket == null ? 0 : socket.getLocalPort();
    }

    public void start() {
        if (socket == null) {
            throw new IllegalStateException("Cannot start proxy; it has not been initialized.");
        }
        isRunning = true;
        thread = new Thread(this, TAG);
        thread.start();
    }

    public void stop() {
        // The flag is cleared first, then the socket is closed, which makes a waiting accept throw
        // SocketException so the loop exits; the flag also stops a relay between reads.
        isRunning = false;
        if (thread != null) {
            thread.interrupt();
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error closing server", e);
        }
    }

    @Override
    public void run() {
        while (isRunning) {
            try {
                Socket client = socket.accept();
                processRequest(client);
            } catch (java.net.SocketTimeoutException e) {
                // no client yet; look at isRunning again
            } catch (SocketException e) {
                // the server socket was closed by stop()
            } catch (IOException e) {
                Log.e(TAG, "Error connecting to client", e);
            }
        }
    }

    /**
     * Reads the request line, fetches the URL that follows the first "/" of its path and copies
     * the answer to the client until either side closes.
     */
    private void processRequest(Socket client) throws IOException {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            StringBuilder requestLine = new StringBuilder();
            int ch;
            while ((ch = in.read()) != -1 && ch != '\n') {
                requestLine.append((char) ch);
            }
            String[] parts = requestLine.toString().trim().split(" ");
            // A method and a path with at least one character after the slash are needed;
            // otherwise the client is closed unanswered.
            if (parts.length < 2 || parts[1].length() < 2) {
                return;
            }
            String target = parts[1].substring(1);
            URLConnection urlConnection = new URL(target).openConnection();
            if (!(urlConnection instanceof HttpURLConnection)) {
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) urlConnection;
            OutputStream out = c.getOutputStream();
            String contentType = connection.getContentType();
            // The upstream status code is passed on with the reason "OK", and audio/mpeg is used
            // when the server gives no content type.
            String header = "HTTP/1.0 " + connection.getResponseCode() + " OK\r\n"
                    + "Content-Type: " + (contentType == null ? "audio/mpeg" : contentType) + "\r\n\r\n";
            out.write(header.getBytes("US-ASCII"));
            try (InputStream data = connection.getInputStream()) {
                byte[] buffer = new byte[16384];
                int read;
                // Copying ends when the stream ends, or after the current block once stop has
                // cleared isRunning.
                while (isRunning && (read = data.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
