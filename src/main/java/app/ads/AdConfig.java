/*
 * Holds one ad slot's settings, copied from an AdConfigBuilder through its static getters.
 */
package app.ads;

import org.json.JSONObject;

public class AdConfig
{
    public String slotId;
    public JSONObject extras;
    public boolean enabled;

    /**
     * Only slotId, extras and enabled are kept. The status, fallback and backup getters are
     * called, but their results are discarded; as written they return 0, null and null whatever
     * the builder holds.
     */
    public AdConfig(AdConfigBuilder builder) 
    {
        this.slotId = AdConfigBuilder.getSlotId(builder);
        AdConfigBuilder.getStatus(builder);
        this.extras = AdConfigBuilder.getExtras(builder);
        AdConfigBuilder.getFallbackExtras(builder);
        AdConfigBuilder.getBackupExtras(builder);
        this.enabled = AdConfigBuilder.isEnabled(builder);
    }

    /**
     * Plain holder whose public fields the caller sets before passing it to the AdConfig
     * constructor, which reads them back through the static getters.
     */
    public static final class AdConfigBuilder 
    {
        public String slotId;
        public JSONObject extras;
        public boolean enabled;

        public static String getSlotId(AdConfigBuilder builder) 
        {
            return builder.slotId;
        }

        public static int getStatus(AdConfigBuilder builder) 
        {
            return 0;
        }

        public static JSONObject getExtras(AdConfigBuilder builder) 
        {
            return builder.extras;
        }

        public static JSONObject getFallbackExtras(AdConfigBuilder builder) 
        {
            return null;
        }

        public static JSONObject getBackupExtras(AdConfigBuilder builder) 
        {
            return null;
        }

        public static boolean isEnabled(AdConfigBuilder builder) 
        {
            return builder.enabled;
        }
    }
}
