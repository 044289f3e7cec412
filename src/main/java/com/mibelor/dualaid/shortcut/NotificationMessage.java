package com.mibelor.dualaid.shortcut;

/**
 * A pushed notification message (such as the VIP expiry reminder): its index, and the entry that
 * is shown, with its text, the remaining time it names and its notification id.
 */
public class NotificationMessage {

    /**
     * Which message this is; it stays 0 until setIndex is called.
     */
    private int index;

    /** The title and content of an entry. */
    public static class Text {
        private final String title;
        private final String content;

        public Text(String title, String content) {
            this.title = title;
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    /** One entry of the message. */
    public static class Entry {
        private Text text;
        private String remainTime;
        private int notifyId;

        public Text getText() {
            return text;
        }

        public void setText(Text text) {
            this.text = text;
        }

        public String getRemainTime() {
            return remainTime;
        }

        public void setRemainTime(String remainTime) {
            this.remainTime = remainTime;
        }

        public int getNotifyId() {
            return notifyId;
        }

        public void setNotifyId(int notifyId) {
            this.notifyId = notifyId;
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
