package async;

/** Work that runs off the caller's thread. */
public interface AsyncTask extends Runnable {
}
