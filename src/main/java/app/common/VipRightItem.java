package app.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Keys of the ad downloads: the MD5 of a URL (or of an earlier key) as 32 lowercase hex digits. */
public class VipRightItem {

    public static String md5(String text) {
        if (text == null) {
            text = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }
}
