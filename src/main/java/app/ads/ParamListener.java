/*
 * Callback that receives one string key and value pair per call.
 */
package app.ads;

public interface ParamListener 
{
    void putParam(String key, String value);
}
