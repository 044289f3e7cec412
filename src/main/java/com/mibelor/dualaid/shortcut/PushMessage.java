package com.mibelor.dualaid.shortcut;

/**
 * A message of the information centre or a push: what it shows (title, content, tail), where it
 * leads (url, target activity, update package version and md5) and its push items.
 */
public class PushMessage {

    /**
     * Unset ints read as 0 and unset strings as null, so callers treat 0 and null as not given.
     */
    private int id;
    private int type;
    private int index;
    private String title;
    private String content;
    private String tail;
    private String url;
    private String target;
    /**
     * Version and md5 of the update package that the message leads to.
     */
    private String version;
    private String md5;

    /** A notification channel that a push item is sent on. */
    public static class Channel {
        private String channelId;
        private String channelName;

        /**
         * Neither value is checked here; null or empty ids reach whoever builds the notification
         * channel.
         */
        public Channel(String channelId, String channelName) {
            this.channelId = channelId;
            this.channelName = channelName;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getChannelName() {
            return channelName;
        }
    }

    /** One clickable item of a push: type "1" web page, "2" settings, "3" update; the url opens in-app or outside. */
    public static class PushItem {
        /**
         * Text ("1", "2", "3"), unlike PushMessage's int type, so compare it with equals.
         */
        private String type;
        private String url;
        private int urlType;
        private int openType;
        private int notifyId;
        private Channel channel;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getUrlType() {
            return urlType;
        }

        public void setUrlType(int urlType) {
            this.urlType = urlType;
        }

        public int getOpenType() {
            return openType;
        }

        public void setOpenType(int openType) {
            this.openType = openType;
        }

        public int getNotifyId() {
            return notifyId;
        }

        public void setNotifyId(int notifyId) {
            this.notifyId = notifyId;
        }

        public Channel getChannel() {
            return channel;
        }

        public void setChannel(Channel channel) {
            this.channel = channel;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTail() {
        return tail;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @Override
    public String toString() {
        // Only id, type, title, url and target appear; index, content, tail, version and md5 stay
        // out of logs.
        return "PushMessage{id=" + id + ", type=" + type + ", title=" + title + ", url=" + url + ", target=" + target + "}";
    }
}
