package bicallback

/** Names an ad platform by its number for the ad events. */
interface AdConfigCallBack {
    /**
     * May return null for a platform number it has no name for.
     */
    fun getAdPlatName(adPlat: Int): String?
}
