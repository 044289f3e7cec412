/*
 * Plain data holder for a list of DataBean entries, added on top of the inherited BaseBean fields.
 * Each entry carries an id, a MsgBean with title and content, and strings for period, network, app
 * name, package name and deep link. The classes do no work beyond get, set and toString, so
 * filling and reading them is left to other code.
 */
package com.mibelor.dualaid.shortcut;

import java.util.List;

public class ThirdAppBean extends BaseBean {

    /**
     * Package-private, like the DataBean fields, so classes in this package can read it without
     * the getter; it starts as null.
     */
    List<DataBean> dataList;

    @Override
    public String toString() {
        // Prints the inherited index, data, show, read and type fields along with the list, with
        // index labelled as index_.
        return "ThirdAppBean{" +
                "index_='" + index + '\'' +
                ", data=" + data +
                ", show=" + show +
                ", read=" + read +
                ", type=" + type +
                ", dataList=" + dataList +
                '}';
    }

    public List<DataBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataBean> dataList) {
        this.dataList = dataList;
    }


    /**
     * appName, pkgName and network have setters but no getters here, so they are read only through
     * toString or by direct field access from within the package.
     */
    public static class DataBean {
        int id ;
        MsgBean msg;

        String period;
        String network;
        String appName;
        String pkgName;
        String deepLink;

        @Override
        public String toString() {
            // msg is printed through MsgBean's own toString, or as null when unset.
            return "DataBean{" +
                    "id=" + id +
                    ", msg=" + msg +
                    ", period='" + period + '\'' +
                    ", network='" + network + '\'' +
                    ", appName='" + appName + '\'' +
                    ", pkgName='" + pkgName + '\'' +
                    ", deepLink='" + deepLink + '\'' +
                    '}';
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getDeepLink() {
            return deepLink;
        }

        public void setDeepLink(String deepLink) {
            this.deepLink = deepLink;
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
         * Unlike DataBean, its fields are private, so title and content can be reached only
         * through these accessors.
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
