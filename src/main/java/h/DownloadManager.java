package h;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import m.DownloadRequest;
import n.DownloadError;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs downloads off the main thread, each writing its URL's body to its path, and tells each
 * request's listener on the main thread; a removed download stops and is reported cancelled.
 */
public class DownloadManager {
    private final OkHttpClient client = new OkHttpClient();
    /**
     * At most two downloads run at once; the others wait their turn.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A concurrent map, since download threads remove entries while callers query and remove them.
     */
    private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();

    public void start(final DownloadRequest request) {
        // Registered before it runs, so query and remove see it at once.
        requests.put(request.getId(), request);
        executor.execute(() -> run(request));
    }

    public DownloadRequest query(int downloadId) {
        return requests.get(downloadId);
    }

    public void remove(DownloadRequest request) {
        if (request != null) {
            removeById(request.getId());
        }
    }

    /**
     * cancel only sets a flag. The running download stops at its next read and reports onCancel.
     */
    public void removeById(int downloadId) {
        DownloadRequest request = requests.remove(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    public boolean isReleased() {
        return executor.isShutdown();
    }

    /**
     * shutdownNow interrupts running downloads. isReleased is then true, so DownloadManagers
     * builds a new manager.
     */
    public void release() {
        for (DownloadRequest request : requests.values()) {
            request.cancel();
        }
        requests.clear();
        executor.shutdownNow();
    }

    private void run(DownloadRequest request) {
        final int id = request.getId();
        final DownloadListener listener = request.getListener();
        post(listener, l -> l.onStart(id));
        File file = new File(request.getPath());
        try (Response response = client.newCall(new Request.Builder().url(request.getUrl()).build()).execute()) {
            // An HTTP error or a missing body drops the request and reports the status code and
            // message.
            if (!response.isSuccessful() || response.body() == null) {
                requests.remove(id);
                post(listener, l -> l.onError(new DownloadError(response.code(), response.message()), id));
                return;
            }
            // This is -1 when the length is unknown, and then no progress is sent.
            long total = response.body().contentLength();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            long size = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked after each read, so the bytes of that read are not written.
                    if (request.isCancelled()) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    size += read;
                    final long done = size;
                    if (total > 0) {
                        post(listener, l -> l.onProgress(done, total, id));
                    }
                }
            }
            // The partial file is deleted. Whoever cancelled has already taken the request out of
            // the map.
            if (request.isCancelled()) {
                file.delete();
                post(listener, l -> l.onCancel(id));
                return;
            }
            requests.remove(id);
            post(listener, l -> l.onComplete(id));
        } catch (Exception e) {
            // Any failure, network or file, is reported as code -1 with the exception's message,
            // or "null" if it has none.
            requests.remove(id);
            post(listener, l -> l.onError(new DownloadError(-1, String.valueOf(e.getMessage())), id));
        }
    }

    private interface Event {
        void send(DownloadListener listener);
    }

    /**
     * Without a listener nothing is posted.
     */
    private void post(final DownloadListener listener, final Event event) {
        if (listener != null) {
            main.post(() -> event.send(listener));
        }
    }
}
