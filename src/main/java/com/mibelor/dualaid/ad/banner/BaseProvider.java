package com.mibelor.dualaid.ad.banner;

import android.util.SparseArray;
import android.util.Xml;

import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.util.LogUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One provider of the XML config file: the apps it offers, one per kind. The file reads
 * {@code <providers><provider><app kind="3" package="..." activity="..." label="..." extra="..."/>
 * </provider></providers>}.
 */
public class BaseProvider {
    /**
     * Apps are keyed by kind, so a second app of the same kind in one provider replaces the first.
     */
    private final SparseArray<AppInfo> infos = new SparseArray<>();

    /** The app this provider offers for kind, or null. */
    public AppInfo getInfo(int kind) {
        return infos.get(kind);
    }

    /** The providers of the config file at path; empty when it is missing or unreadable. */
    public static ArrayList<BaseProvider> parse(String path) {
        ArrayList<BaseProvider> list = new ArrayList<>();
        File file = new File(path);
        // A missing file yields an empty list, not an error.
        if (!file.isFile()) {
            return list;
        }
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            BaseProvider current = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("provider".equals(parser.getName())) {
                        // Each provider tag starts a new entry, and the list follows the file's
                        // order.
                        current = new BaseProvider();
                        list.add(current);
                    } else if ("app".equals(parser.getName()) && current != null) {
                        AppInfo info = new AppInfo();
                        // Missing attributes stay null.
                        info.setPackageName(parser.getAttributeValue(null, "package"));
                        info.setActivityName(parser.getAttributeValue(null, "activity"));
                        info.setAppName(parser.getAttributeValue(null, "label"));
                        info.setExtra(parser.getAttributeValue(null, "extra"));
                        String kind = parser.getAttributeValue(null, "kind");
                        // A missing kind counts as 0. A kind that is not a number throws and ends
                        // the parse.
                        current.infos.put(kind == null ? 0 : Integer.parseInt(kind), info);
                    }
                }
            }
        } catch (Exception e) {
            // Any error is only logged. The providers read before it stay in the returned list,
            // and the last one may hold only part of its apps.
            LogUtil.e("BaseProvider", "parse " + path, e);
        }
        return list;
    }
}
