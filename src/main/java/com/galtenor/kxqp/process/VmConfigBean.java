package com.galtenor.kxqp.process;

/**
 * The VM engine configuration that the server sends (VL): the engine version on offer, and the
 * notice shown before a cloned app starts.
 */
public class VmConfigBean {
    /**
     * There are no setters, so these are set only by reflection or not at all; an absent part
     * reads as null.
     */
    private VmInfo vmInfo;
    private Info info;

    public VmInfo getVmInfo() {
        return vmInfo;
    }

    public Info getInfo() {
        return info;
    }

    @Override
    public String toString() {
        // Each nested part prints through its own toString; an absent one prints as "null".
        return "VmConfigBean{vmInfo=" + vmInfo + ", info=" + info + "}";
    }

    /** The engine jar on offer: its version (0 when none). */
    public static class VmInfo {
        private int version;

        public int getVersion() {
            return version;
        }

        @Override
        public String toString() {
            return "VmInfo{version=" + version + "}";
        }
    }

    /** A notice: how many times to show it and the page it links to. */
    public static class Info {
        private int count;
        private String url;

        public int getCount() {
            return count;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "Info{count=" + count + ", url=" + url + "}";
        }
    }
}
