/*
 * Base for ad managers, holding a public map from ad id to its AdParam.
 */
package app.reward2;

import com.lormeno.priory.param.AdParam;

import java.util.HashMap;
import java.util.Map;

public abstract class AdManagerBase<T> {
    public Map<String, AdParam> adParams = new HashMap<>();
}
