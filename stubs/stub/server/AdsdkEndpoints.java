/*
 * The local replacement of the ad configuration server that the ad platforms part calls: the
 * public ad configuration (adService/ad/pubConfig: shake and close-button settings, black list,
 * win-price platforms) and the per-platform ad ids (adService/ad/appIdList), kept in memory; a test
 * may replace either with set().
 */
package stub.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdsdkEndpoints {

    public static final String PUB_CONFIG = "/adService/ad/pubConfig";
    public static final String APP_ID_LIST = "/adService/ad/appIdList";

    /** path to the "data" JSON it answers */
    private static final Map<String, String> DATA = new ConcurrentHashMap<>();

    static {
        DATA.put(PUB_CONFIG, "{\"start_main_type\":0,\"win_price_plat\":[17],\"win_price_ratio\":1.0,"
                + "\"shake\":[{\"con\":17,\"hot\":1,\"sks\":1,\"sk\":[12,3,300],\"pos\":[1,2]}],"
                + "\"insert_close_click_area\":[{\"con\":17,\"btn_size\":24,\"btn_time\":0}]}");
        DATA.put(APP_ID_LIST, "{\"17\":{\"appId\":\"local-gdt\",\"splash\":{\"main\":\"gdt-splash-main\","
                + "\"app\":\"gdt-splash-app\",\"shortcut\":\"gdt-splash-shortcut\"},\"banner\":\"gdt-banner\","
                + "\"reward\":{\"default\":\"gdt-reward\"}}}");
    }

    private AdsdkEndpoints() {
    }

    /** Replaces what an endpoint answers (its "data" JSON). */
    public static void set(String path, String dataJson) {
        DATA.put(path, dataJson);
    }

    public static void register() {
        for (String path : new String[]{PUB_CONFIG, APP_ID_LIST}) {
            LocalServer.route(path, (p, params) -> "{\"code\":0,\"data\":" + DATA.get(path) + "}");
        }
    }
}
