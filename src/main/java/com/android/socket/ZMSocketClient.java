package com.android.socket;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's long connection to its push server: one line of JSON ({@link SocketMessage}) per
 * message each way. Messages sent while not connected wait and go out once connected; a lost
 * connection is tried again after a growing pause.
 */
public final class ZMSocketClient {

    /** What the connection reports. */
    public interface Callback {
        void onConnected();

        void onMessage(SocketMessage message);

        void onError(String reason);
    }

    private static final String TAG = "ZMSocketClient";
    private static final Object LOCK = new Object();
    /**
     * Guarded by LOCK. It has no size limit and grows for as long as no connection is up.
     */
    private static final List<SocketMessage> PENDING = new ArrayList<>();

    private static String host;
    private static int port;
    private static Callback callback;
    private static Thread worker;
    private static Socket socket;
    private static volatile boolean running;

    private ZMSocketClient() {
    }

    public static void setServer(String serverHost, int serverPort) {
        host = serverHost;
        port = serverPort;
    }

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    public static void start(Context context) {
        synchronized (LOCK) {
            // A second start while running is ignored, so there is only one loop thread.
            if (running) {
                return;
            }
            running = true;
            worker = new Thread(ZMSocketClient::loop, "ZMSocketClient");
            worker.setDaemon(true);
            worker.start();
        }
    }

    public static void stop() {
        // Cleared before taking LOCK so the loop sees it at once. Closing the socket ends a
        // blocked readLine with an IOException, which is then not reported.
        running = false;
        synchronized (LOCK) {
            closeQuietly();
        }
    }

    public static boolean isConnected() {
        synchronized (LOCK) {
            return socket != null && socket.isConnected() && !socket.isClosed();
        }
    }

    public static void send(SocketMessage message) {
        synchronized (LOCK) {
            // A failed write is queued and goes out on the next connection.
            if (socket != null && write(socket, message)) {
                return;
            }
            PENDING.add(message);
        }
    }

    private static boolean write(Socket s, SocketMessage message) {
        try {
            OutputStream out = s.getOutputStream();
            out.write((message.toLine() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "send: " + e);
            return false;
        }
    }

    private static void loop() {
        // Pause before the first retry: 1 s.
        long pause = 1000L;
        while (running) {
            try (Socket s = new Socket()) {
                // Times out after 10 s. setServer must have run before start.
                s.connect(new InetSocketAddress(host, port), 10000);
                // The queued messages are written while LOCK is held, together with publishing the
                // socket, so a concurrent send cannot go out before them.
                synchronized (LOCK) {
                    socket = s;
                    List<SocketMessage> waiting = new ArrayList<>(PENDING);
                    PENDING.clear();
                    for (SocketMessage m : waiting) {
                        write(s, m);
                    }
                }
                // The backoff resets only after a successful connect.
                pause = 1000L;
                Callback cb = callback;
                if (cb != null) {
                    cb.onConnected();
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String line;
                // Reads until the server closes the stream (null) or stop() is called.
                while (running && (line = reader.readLine()) != null) {
                    SocketMessage message = SocketMessage.fromLine(line);
                    cb = callback;
                    if (message != null && cb != null) {
                        cb.onMessage(message);
                    }
                }
            } catch (IOException e) {
                Callback cb = callback;
                // Errors after stop() are not reported, since they come from the close.
                if (cb != null && running) {
                    cb.onError(String.valueOf(e.getMessage()));
                }
            } finally {
                synchronized (LOCK) {
                    // Cleared on every exit so send queues instead of writing to a closed socket.
                    // try-with-resources has already closed s.
                    socket = null;
                }
            }
            if (!running) {
                break;
            }
            try {
                Thread.sleep(pause);
            } catch (InterruptedException e) {
                break;
            }
            // The pause doubles: 1, 2, 4, 8, 16, 32 s, then it stays at 60 s.
            pause = Math.min(pause * 2, 60000L);
        }
    }

    private static void closeQuietly() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }
}
