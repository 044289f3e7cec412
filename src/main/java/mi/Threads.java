package mi;

import android.os.Looper;

/** Thread checks. */
public class Threads {

    private Threads() {
    }

    /**
     * True only on the thread running the main looper; a thread without a looper gives false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
