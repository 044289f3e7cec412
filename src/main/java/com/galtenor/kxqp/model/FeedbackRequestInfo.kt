/*
 * Holds one feedback entry for Gson: what a user submits (type, text, contact numbers, app name,
 * local file paths, picture names) and the id, creation time and reply fields read back from JSON;
 * toString puts every field into one string.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Feedback 类
 *
 */
class FeedbackRequestInfo {
    @SerializedName("type")
    var type = 0
    @SerializedName("content")
    var content: String? = null
    @SerializedName("qqNum")
    var qqNum: String? = null
    @SerializedName("phoneNum")
    var phoneNum: String? = null
    @SerializedName("appName")
    var appName: String? = null
    @SerializedName("localPathList")
    var localPathList: ArrayList<String> = ArrayList<String>()
    @SerializedName("pic_names")
    var picNames: String? = null
    @SerializedName("id")
    var feedbackId = ""

    @SerializedName("ctime")
    var uploadTime = ""
    /**
     * The reply fields are vals, so only Gson's reflection fills them and Kotlin code can only
     * read them.
     */
    @SerializedName("reply_time")
    val replyTime = ""
    var feedbackType = 0

    @SerializedName("reply_content")
    val replyContent: String? = null

    @SerializedName("is_reply")
    val replyStatus = 0

    override fun toString(): String {
        return "FeedbackRequestInfo{" +
            "type=" + type +
            ", content='" + content + '\'' +
            ", qqNum='" + qqNum + '\'' +
            ", phoneNum='" + phoneNum + '\'' +
            ", appName='" + appName + '\'' +
            ", localPathList=" + localPathList +
            ", picNames=" + picNames +
            ", feedbackId='" + feedbackId + '\'' +
            ", feedbackType='" + feedbackType + '\'' +
            ", uploadTime='" + uploadTime + '\'' +
            ", replyTime='" + replyTime + '\'' +
            ", replyContent='" + replyContent + '\'' +
            ", replyStatus='" + replyStatus + '\'' +
            '}'
    }
}
