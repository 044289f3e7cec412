/*
 * Serializable record of one update entry, read from the attributes of an XML element and
 * printable as semicolon-separated key=value pairs.
 */
package com.mibelor.dualaid;

import com.mibelor.dualaid.util.LogUtil;

import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;

public class UpdateInfo implements Serializable {
    public String type;
    public boolean force;
    public String url;
    public String version;
    public String size;
    public String md5;

    public UpdateInfo(String type, boolean force, String url, String version, String size, String md5) {
        this.type = type;
        this.force = force;
        this.url = url;
        this.version = version;
        this.size = size;
        this.md5 = md5;
    }

    /**
     * Reads six attributes with no namespace from the parser's current element, so the parser must
     * be positioned on that element. It returns null when the parser is null or when any attribute
     * is absent.
     */
    public static UpdateInfo parse(XmlPullParser parser, String TAG) {
        if (parser == null) {
            LogUtil.e(TAG, "parser==null");
            return null;
        }
        String type = parser.getAttributeValue(null, "tp");
        String flag = parser.getAttributeValue(null, "flag");//强制更新 "0" 可以不更新 "1"强制更新
        String url = parser.getAttributeValue(null, "source");//url
        String vcode = parser.getAttributeValue(null, "vcode");//版本码
        String size = parser.getAttributeValue(null, "vsize");//体积
        String md5 = parser.getAttributeValue(null, "vmd5");//md5值
        LogUtil.d(TAG, "queryUpdateInfo flag=" + flag + ", source=" + url + ", vcode=" + vcode + ", vsize=" + size + ", vmd5=" + md5 + ", type=" + type);
        if (type != null && flag != null && url != null && vcode != null && size != null && md5 != null) {
            // force is true only when flag is exactly "1"; for example, "0" or "true" both give
            // false.
            return new UpdateInfo(type, flag.equals("1"), url, vcode, size, md5);
        }
        return null;
    }

    @Override
    public String toString() {
        // Fields appear in constructor order, each followed by a semicolon, including the last
        // one.
        return "type=" + type + ";force=" + force + ";url=" + url + ";version=" + version + ";size=" + size + ";md5=" + md5 + ";";
    }
}
