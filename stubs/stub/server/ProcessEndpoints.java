/*
 * The local replacement of the servers behind the process part's jobs: the resource-package update
 * list (app/resUpdate) that the background receiver asks for when the phone resources are to be
 * downloaded. It answers, as XML, the packages that were published to it (kept in memory).
 */
package stub.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProcessEndpoints {

    /** The published resource packages, one XML item tag each. */
    private static final List<String> RESOURCES = new CopyOnWriteArrayList<>();

    private ProcessEndpoints() {
    }

    public static void register() {
        LocalServer.route("/app/resUpdate", (path, params) -> {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><resources>");
            for (String item : RESOURCES) {
                xml.append(item);
            }
            return xml.append("</resources>").toString();
        });
    }

    /** Publishes a resource package: its type (zip, main, _jar, apk ...), whether it is forced, where it is. */
    public static void publishResource(String type, boolean force, String url, String version, long size, String md5) {
        RESOURCES.add("<item tp=\"" + escape(type) + "\" flag=\"" + (force ? "1" : "0") + "\" source=\"" + escape(url)
                + "\" vcode=\"" + escape(version) + "\" vsize=\"" + size + "\" vmd5=\"" + escape(md5) + "\"/>");
    }

    /** Forgets the published packages. */
    public static void clearResources() {
        RESOURCES.clear();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
