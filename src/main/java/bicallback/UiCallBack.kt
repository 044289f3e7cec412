package bicallback

import android.content.Context

/** Answers BiReport's questions about the screens when it completes an ad event. */
interface UiCallBack {
    /** The user-type position for "adType_adPosition", or empty. */
    fun getUserTypePos(typePos: String): String?

    fun isMainForeground(): Boolean

    /**
     * The only question here that needs the caller's Context.
     */
    fun isWlsTrue(context: Context): Boolean
}
