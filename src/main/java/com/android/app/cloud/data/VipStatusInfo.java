package com.android.app.cloud.data;

import java.util.List;

/** The user's cloud spaces as the server lists them, with the server's time (s). */
public class VipStatusInfo {
    public int c_rid;
    public int serverTime;
    public List<ListDTO> list;

    /** One cloud space: space number (uid + 1), folder, membership flag and end time (s). */
    public static class ListDTO {
        public int spaceId;
        public int dirId;
        public int vipFlag;
        public String vipFlagDesc;
        public String storageSize;
        public int endTime;
        public int spaceAttr;
    }
}
