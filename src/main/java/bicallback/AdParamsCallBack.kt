package bicallback

import org.json.JSONObject

/** Hands BiReport the parameters that the ad server sent, to go along with the ad events. */
interface AdParamsCallBack {
    /**
     * May return null; callers must handle the case where no parameters are held.
     */
    fun getAdServerParams(): JSONObject?
}
