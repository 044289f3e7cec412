/*
 * Holds an update message: the index, data, show, read and type values inherited from BaseBean,
 * plus a list of DataBean entries. Each entry has an id, a MsgBean title and content, and a
 * period, network, download url, md5, version code, version name and size, all kept as strings.
 * toString prints the inherited fields and the list, and each entry prints its own fields.
 */
package com.mibelor.dualaid.shortcut;

import java.util.List;

public class UpdateBean extends BaseBean {

    @Override
    public String toString() {
        return "UpdateBean{" +
                "index_='" + index + '\'' +
                ", data=" + data +
                ", show=" + show +
                ", read=" + read +
                ", type=" + type +
                ", dataList=" + dataList +
                '}';
    }

    /** The message index (index_) as a number; 0 when it is none. */
    public int getPosition() {
        // Parsing does not trim or round: "7" gives 7, while null, " 7", "7.0" or a value beyond
        // int range all throw NumberFormatException and give 0.
        try {
            return Integer.parseInt(index);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public List<DataBean> getDataList() {
        return dataList;
    }


    public void setDataList(List<DataBean> dataList) {
        this.dataList = dataList;
    }

    /**
     * Package-private and starts null; getDataList returns this same list rather than a copy, so a
     * caller's changes reach this bean.
     */
    List<DataBean> dataList;

    /**
     * Static nested class, so entries are created without an outer UpdateBean; its fields are
     * package-private and can be read directly from this package.
     */
    public static class DataBean {

        int id;
        MsgBean msg;
        String period;
        String network;
        String url;
        String md5;
        /**
         * The version code, size and the other values stay strings here, and any conversion is
         * left to whoever reads them.
         */
        String verCode;
        String verName;
        String size;

        @Override
        public String toString() {
            return "DataBean{" +
                    "id=" + id +
                    ", msg=" + msg +
                    ", period='" + period + '\'' +
                    ", network='" + network + '\'' +
                    ", url='" + url + '\'' +
                    ", md5='" + md5 + '\'' +
                    ", verCode='" + verCode + '\'' +
                    ", verName='" + verName + '\'' +
                    ", size='" + size + '\'' +
                    '}';
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getVerCode() {
            return verCode;
        }

        public void setVerCode(String verCode) {
            this.verCode = verCode;
        }

        public void setVerName(String verName) {
            this.verName = verName;
        }

        public void setSize(String size) {
            this.size = size;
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

        public void setNetwork(String network) {
            this.network = network;
        }

        /**
         * Static nested class, so a message can be created without a DataBean instance.
         */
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
