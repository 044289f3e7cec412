/*
 * Reads Android system properties by reflection through a lazily created singleton. getInstance
 * goes through the nested Holder class, whose instance is built when Holder is first initialized.
 * getSystemProperty returns null if the class or method cannot be found or the call throws.
 */
package app.common;

import java.lang.reflect.Method;

public class SystemPropertyReader {

    public SystemPropertyReader() {
    }

    public static class Holder {
        public static final SystemPropertyReader instance = new SystemPropertyReader();

        public static SystemPropertyReader getInstance() {
            return instance;
        }
    }

    public static final SystemPropertyReader getInstance() {
        return Holder.getInstance();
    }

    public String getSystemProperty(String key) {
        String value = null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // The target method is static, so invoke receives null as its receiver.
            Object otemp = get.invoke(null, key);
            if (otemp != null) {
                value = (String) otemp;
            }
        } catch (Exception ignored) {
        }
        return value;
    }

}
