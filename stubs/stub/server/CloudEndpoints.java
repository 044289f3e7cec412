/*
 * The local replacement of the cloud phone's account server: the user's cloud spaces
 * (apiservice/user/clouduserinfo), read by CheckHasOrderPhoneHandler.loadCloudPhoneInfo for the
 * cloud screen and before every cloud launch. The answer's data is the space list coded with the
 * pay key, as the app decodes it (PayHandleUtil.decrypt). The spaces are the ones kept in
 * AppmodsEndpoints.CLOUD_SPACES (the engine server hands out engines for them); create_space=1
 * (the user took the free cloud phone) opens the free first space when the user has none.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudEndpoints {

    /** The first space (uid 0) is the free one. */
    static final int FREE_SPACE_ID = 1;
    static final int FREE_SPACE_DIR_ID = 100;
    /** How long the free space lasts. */
    static final int FREE_SPACE_DAYS = 30;

    private CloudEndpoints() {
    }

    public static void register() {
        LocalServer.route("/apiservice/user/clouduserinfo", (path, params) -> {
            try {
                if ("1".equals(params.get("create_space"))) {
                    AppmodsEndpoints.CLOUD_SPACES.computeIfAbsent(FREE_SPACE_ID, id -> freeSpace());
                }
                JSONArray list = new JSONArray();
                for (JSONObject space : AppmodsEndpoints.CLOUD_SPACES.values()) {
                    list.put(space);
                }
                JSONObject info = new JSONObject().put("c_rid", AppmodsEndpoints.CLOUD_RID)
                        .put("serverTime", AppmodsEndpoints.now()).put("list", list);
                return new JSONObject().put("code", 0).put("msg", "ok")
                        .put("data", AppmodsEndpoints.payCode(info.toString(), true)).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static JSONObject freeSpace() {
        try {
            return new JSONObject().put("spaceId", FREE_SPACE_ID).put("dirId", FREE_SPACE_DIR_ID)
                    .put("vipFlag", 0).put("vipFlagDesc", "免费").put("storageSize", "1G")
                    .put("endTime", AppmodsEndpoints.now() + FREE_SPACE_DAYS * 86400).put("spaceAttr", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
