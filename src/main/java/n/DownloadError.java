package n;

/** Why a download failed: an HTTP status, or -1 for an I/O error, with its message. */
public class DownloadError {
    private final int code;
    private final String message;

    public DownloadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Gives, for example, "404: Not Found"; a null message prints as "null".
        return code + ": " + message;
    }
}
