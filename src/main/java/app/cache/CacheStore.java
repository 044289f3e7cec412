/*
 * Process-wide string key/value store reached through getInstance, which creates the single
 * instance lazily. Entries live in a ConcurrentHashMap, so threads can write to it while toJson
 * copies the entries into a JSONObject.
 */
package app.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheStore 
{
    public ConcurrentHashMap<String, String> entries;
    public static volatile CacheStore instance;

    public CacheStore() 
    {
        new CopyOnWriteArraySet<>();
        this.entries = new ConcurrentHashMap<>();
    }

    /**
     * Uses double-checked locking. The volatile field makes a fully built instance visible to
     * other threads, and the second null check inside the lock stops two first callers from both
     * creating one.
     */
    public static CacheStore getInstance() 
    {
        if (instance == null) 
        {
            synchronized (CacheStore.class) 
            {
                if (instance == null) 
                {
                    instance = new CacheStore();
                }
            }
        }
        return instance;
    }

    public JSONObject toJson() 
    {
        JSONObject obj = new JSONObject();
        try 
        {
            // Iteration is weakly consistent, so entries added or removed at the same time may or
            // may not appear. A JSONException ends the loop, and the partly filled object is still
            // returned.
            for (Map.Entry<String, String> entry : entries.entrySet()) 
            {
                obj.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            // ignore
        }
        return obj;
    }
}
