package com.mibelor.dualaid.sxn27ddi;

import java.util.List;

/** The server's ticket list: the tickets, the server's time and the running ticket activity. */
public class TicketResponse {

    private long activityDueTime;
    private String activityUrl;
    /**
     * Compared with each ticket's end time to judge expiry, so both must be in the same unit.
     */
    private long serverCurrentTime;
    /**
     * Null when the answer had no tickets. TicketAdapter turns a null list into an empty one.
     */
    private List<TicketBean> tickets;

    public long getActivityDueTime() {
        return activityDueTime;
    }

    public void setActivityDueTime(long activityDueTime) {
        this.activityDueTime = activityDueTime;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    public long getServerCurrentTime() {
        return serverCurrentTime;
    }

    public void setServerCurrentTime(long serverCurrentTime) {
        this.serverCurrentTime = serverCurrentTime;
    }

    public List<TicketBean> getTickets() {
        return tickets;
    }

    public void setTickets(List<TicketBean> tickets) {
        this.tickets = tickets;
    }

    @Override
    public String toString() {
        return "TicketResponse{activityDueTime=" + activityDueTime + ", activityUrl='" + activityUrl
                + "', serverCurrentTime=" + serverCurrentTime + ", tickets=" + tickets + '}';
    }
}
