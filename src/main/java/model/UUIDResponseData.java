package model;

/**
 * The uuid server's answer about the fields of a device: for each (dialog id, user info or AB test,
 * aid) whether the server holds it already (1) or wants it sent again (0).
 */
public class UUIDResponseData {
    /**
     * Nothing here sets these, so each reads 0 (send again) until filled otherwise.
     */
    private int dialogIdStatus;
    private int userInfoStatus;
    private int aidStatus;

    public int getDialogIdStatus() {
        return dialogIdStatus;
    }

    public int getUserInfoStatus() {
        return userInfoStatus;
    }

    public int getAidStatus() {
        return aidStatus;
    }
}
