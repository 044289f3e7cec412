/*
 * Holds a Gson-parsed server reply: an integer code, a message string and a data object. The data
 * object carries two parallel groups, pkg32List with support32pkg and pkg64List with support64pkg.
 * In each pair the first is a list of package records and the second a list of plain strings. Each
 * package record keeps every JSON value as a String, including size and the force options, and
 * only pkg, down_url, md5 and ver can be changed after parsing, through setters. Getters hand back
 * the stored references, so a key missing from the JSON yields null.
 */
package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AbiConfig {

    /**
     * Response status as sent by the server; getCode exposes it, while msg is only read by
     * toString.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private AbiData data;

    public int getCode() {
        return code;
    }

    public AbiData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AbiConfigBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Nested payload whose four lists are null when the matching keys are absent, so callers must
     * check before iterating.
     */
    public static class AbiData {
        @SerializedName("pkg32List")
        private List<AbiPkgInfo> pkg32List;
        @SerializedName("support32pkg")
        private List<String> support32pkg;
        @SerializedName("pkg64List")
        private List<AbiPkgInfo> pkg64List;
        @SerializedName("support64pkg")
        private List<String> support64pkg;

        public List<AbiPkgInfo> getPkg32List() {
            return pkg32List;
        }

        public List<AbiPkgInfo> getPkg64List() {
            return pkg64List;
        }

        public List<String> getSupport32pkg() {
            return support32pkg;
        }

        public List<String> getSupport64pkg() {
            return support64pkg;
        }


        @Override
        public String toString() {
            return "DataBean{" +
                    "pkg32List=" + pkg32List +
                    ", support32pkg=" + support32pkg +
                    ", pkg64List=" + pkg64List +
                    ", support64pkg=" + support64pkg +
                    '}';
        }

        /**
         * One package entry; is_force, ui_force and ui_force_type have no getters and appear only
         * in toString output.
         */
        public static class AbiPkgInfo {
            @SerializedName("pkg")
            private String pkg;
            @SerializedName("down_url")
            private String down_url;
            @SerializedName("md5")
            private String md5;
            /**
             * Kept as text rather than a number, so callers needing arithmetic must parse it
             * themselves.
             */
            @SerializedName("size")
            private String size;
            @SerializedName("ver")
            private String ver;
            @SerializedName("is_force")
            private String is_force;
            @SerializedName("ui_force")
            private String ui_force;
            @SerializedName("ui_force_type")
            private String ui_force_type;
            @SerializedName("bit")
            private String bit;

            public String getBit() {
                return bit;
            }

            public String getDownUrl() {
                return down_url;
            }

            public String getMd5() {
                return md5;
            }

            public String getPkg() {
                return pkg;
            }

            public String getSize() {
                return size;
            }

            public String getVer() {
                return ver;
            }

            /**
             * These setters let a caller overwrite the parsed url, checksum, package name and
             * version on an existing record.
             */
            public void setDownUrl(String down_url) {
                this.down_url = down_url;
            }

            public void setMd5(String md5) {
                this.md5 = md5;
            }

            public void setPkg(String pkg) {
                this.pkg = pkg;
            }

            public void setVer(String ver) {
                this.ver = ver;
            }

            @Override
            public String toString() {
                return "PkgBean{" +
                        "pkg='" + pkg + '\'' +
                        ", down_url='" + down_url + '\'' +
                        ", md5='" + md5 + '\'' +
                        ", size='" + size + '\'' +
                        ", ver='" + ver + '\'' +
                        ", is_force='" + is_force + '\'' +
                        ", ui_force='" + ui_force + '\'' +
                        ", ui_force_type='" + ui_force_type + '\'' +
                        ", bit='" + bit + '\'' +
                        '}';
            }
        }
    }
}
