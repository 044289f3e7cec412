package controller;

/** Told by an ad view that the ad wants to close, or that its "keep watching?" dialog is due. */
public interface AdEventListener {
    /**
     * The ad wants to close.
     */
    void onClose();

    /**
     * The "keep watching?" dialog should be shown now.
     */
    void onIntervalDialog();
}
