package model;

/**
 * The uuid the server gave this install (empty when there is none yet), with the field statuses of
 * the same answer.
 */
public class UUIDResult extends UUIDResponseData {
    private String uuid;

    public UUIDResult(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Never null: a missing uuid reads as the empty string.
     */
    public String getUuid() {
        return uuid == null ? "" : uuid;
    }
}
