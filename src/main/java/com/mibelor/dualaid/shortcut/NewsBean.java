/*
 * Data holder for a list of news messages. NewsBean adds a list of DataBean entries to the fields
 * it inherits from BaseBean. Each DataBean carries an id, a MsgBean with title and content, and
 * period, network and url strings. Accessors store and return values without checks, and toString
 * builds text for logging.
 */
package com.mibelor.dualaid.shortcut;

import java.util.List;

public class NewsBean extends BaseBean {
    @Override
    public String toString() {
        // Reads index, data, show, read and type from BaseBean; index is labelled index_ in the
        // output.
        return "NewsBean{" +
                "index_='" + index + '\'' +
                ", data=" + data +
                ", show=" + show +
                ", read=" + read +
                ", type=" + type +
                ", dataList=" + dataList +
                '}';
    }

    /**
     * Package-private and null until set; getDataList returns the stored list reference itself.
     */
    List<DataBean> dataList;

    public List<DataBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataBean> dataList) {
        this.dataList = dataList;
    }

    public static class DataBean {

        int id;
        MsgBean msg;
        String period;
        String network;
        String url;

        @Override
        public String toString() {
            // id is an int, yet it is printed inside quotes like the string fields.
            return "DataBean{" +
                    "id='" + id + '\'' +
                    ", msg=" + msg +
                    ", period='" + period + '\'' +
                    ", network='" + network + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public MsgBean getMsg() {
            return msg;
        }

        public void setMsg(MsgBean msg) {
            this.msg = msg;
        }

        public String getPeriod() {
            return period;
        }

        public void setPeriod(String period) {
            this.period = period;
        }

        /**
         * network has a setter but no getter in this class; its value shows up in toString.
         */
        public void setNetwork(String network) {
            this.network = network;
        }

        public static class MsgBean {

            private String title;
            private String content;

            @Override
            public String toString() {
                return "MsgBean{" +
                        "title='" + title + '\'' +
                        ", content='" + content + '\'' +
                        '}';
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
        }

    }


}
