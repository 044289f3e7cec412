/*
 * Lifecycle for an ad component, which is given a StringList config, started with a context and
 * stopped.
 */
package app.ads;

import android.content.Context;

public interface AdManager 
{
    void setConfig(StringList config);
    void start(Context context);
    void stop();
}
