package com.galtenor.kxqp.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.galtenor.kxqp.model.FeedbackRequestInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mibelor.dualaid.GameUtil
import com.mibelor.dualaid.R

/**
 * The feedback the user sent from this phone (newest first), kept in the preferences so that
 * the record pages can list it, and the names of the feedback types.
 */
object FeedbackCache {

    private const val PREFS = "feedback_cache"
    private const val KEY_LIST = "feedback_list"

    fun getFeedbackList(context: Context): MutableList<FeedbackRequestInfo> {
        val json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LIST, null)
            ?: return ArrayList()
        return try {
            Gson().fromJson<MutableList<FeedbackRequestInfo>>(
                json, object : TypeToken<MutableList<FeedbackRequestInfo>>() {}.type
            ) ?: ArrayList()
        } catch (e: RuntimeException) {
            ArrayList()
        }
    }

    fun saveFeedbackList(context: Context, list: List<FeedbackRequestInfo>) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_LIST, Gson().toJson(list)).apply()
    }

    /** Type number to its name, from the "name||number" entries of the feedback type list. */
    fun getFeedbackTypes(context: Context): Map<Int, String> {
        val types = LinkedHashMap<Int, String>()
        for (entry in context.resources.getStringArray(R.array.feedback_tag_list_2)) {
            val parts = entry.split("||")
            if (parts.size == 2) {
                parts[1].trim().toIntOrNull()?.let { types[it] = parts[0] }
            }
        }
        return types
    }

    /** Opens a picture of a feedback in the viewer. */
    fun previewImage(context: Context, path: String) {
        val uri = if (path.startsWith("http")) Uri.parse(path) else GameUtil.getUriForFile(context, java.io.File(path))
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (e: RuntimeException) {
            // no viewer on this phone
        }
    }
}
