package m;

import h.DownloadListener;

import java.util.concurrent.atomic.AtomicInteger;

/** One file to download: its URL, the path it is written to, its id and its listener. */
public class DownloadRequest {
    /**
     * Ids start at 1 and are unique within the process. AtomicInteger keeps them unique when
     * requests are built on several threads.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id;
    private final String url;
    private final String path;
    private DownloadListener listener;
    /**
     * volatile, because cancel is called on one thread while the download thread reads it after
     * every read.
     */
    private volatile boolean cancelled;

    private DownloadRequest(Builder builder) {
        this.id = NEXT_ID.getAndIncrement();
        this.url = builder.url;
        this.path = builder.path;
    }

    public static class Builder {
        private String url;
        private String path;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }

    /** Sets who hears how the download goes; the DownloadManager runs it. */
    public DownloadRequest start(DownloadListener listener) {
        // Nothing runs here. The request still has to be passed to DownloadManager.start.
        this.listener = listener;
        return this;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
