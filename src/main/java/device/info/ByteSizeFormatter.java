/*
 * Turns a byte count into two-decimal text in binary units, with GB as the largest unit.
 */
package device.info;

public class ByteSizeFormatter {

    public static String formatBytes(long byteCount) {
        // Units are powers of 1024: 1536 gives 1.50 KB and 1023 gives 1023 B. The decimal
        // separator follows the default locale.
        if (byteCount >= (1 << 30)) {
            return String.format("%.2f GB", byteCount / 1073741824f);
        }
        if (byteCount >= (1 << 20)) {
            return String.format("%.2f MB", byteCount / 1048576f);
        }
        if (byteCount >= (1 << 10)) {
            return String.format("%.2f KB", byteCount / 1024f);
        }
        return byteCount + " B";
    }
}
