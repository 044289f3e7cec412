package callback;

/** Told by an ad view that its ad started showing and that it is finished. */
public interface AdViewCallback {
    void onFinish();

    void onStart();
}
