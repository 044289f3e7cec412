/*
 * Shows one feedback record that arrives as JSON in an intent extra. onCreate binds the views,
 * then loadFeedbackInfo parses the record with Gson and fills in the type, time, content, image
 * thumbnails and reply block. The reply block switches between a red "processing" state and a
 * green "replied" state based on replyStatus. Once the timeline view has been laid out, a dashed
 * vertical line bitmap sized to its height is drawn into it.
 */
package com.mibelor.dualaid.customer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import imageloader.ImageLoader
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.BaseFragmentActivity
import com.mibelor.dualaid.account.DensityUtil
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.model.FeedbackRequestInfo
import com.galtenor.kxqp.util.FeedbackCache
import com.google.gson.Gson

/**
 * 反馈记录详情页面
 */
class FeedbackRecordDetailActivity : BaseFragmentActivity() {

    private lateinit var mContext: Context
    private lateinit var tvFeedbackType: TextView
    private lateinit var tvFeedbackTime: TextView
    private lateinit var tvCardType: TextView
    private lateinit var tvFeedbackContent: TextView
    private lateinit var llImages: LinearLayout
    private lateinit var tvReplyStatusLabel: TextView
    private lateinit var tvReplySubText: TextView
    private lateinit var tvReplyContent: TextView
    private lateinit var dotReplyStatus: View
    private lateinit var viewTimelineMiddle: ImageView

    private val logTag = "FeedbackRecordDetail"

    companion object {
        /**
         * Intent extra key whose value must be a FeedbackRequestInfo serialized as JSON; if it is
         * missing, the page closes itself.
         */
        private const val KEY_FEEDBACK_INFO = "key_feedback_info"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setTitleBarAdjustEnabled(false)
        // Reports the page creation event with the name from getPageName before the layout is
        // inflated.
        BiReport.builder().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        setContentView(R.layout.activity_feedback_record_detail)

        // The order matters: initViews assigns the lateinit view fields that loadFeedbackInfo
        // writes to, so reversing these two calls would throw
        // UninitializedPropertyAccessException.
        initViews()
        loadFeedbackInfo()
    }

    private fun initViews() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        tvFeedbackType = findViewById(R.id.tv_feedback_type)
        tvFeedbackTime = findViewById(R.id.tv_feedback_time)
        tvCardType = findViewById(R.id.tv_card_type)
        tvFeedbackContent = findViewById(R.id.tv_feedback_content)
        llImages = findViewById(R.id.ll_images)
        tvReplyStatusLabel = findViewById(R.id.tv_reply_status_label)
        tvReplySubText = findViewById(R.id.tv_reply_sub_text)
        tvReplyContent = findViewById(R.id.tv_reply_content)
        dotReplyStatus = findViewById(R.id.dot_reply_status)
        viewTimelineMiddle = findViewById(R.id.view_timeline_middle)
    }

    @SuppressLint("SetTextI18n")
    private fun loadFeedbackInfo() {
        // With no extra there is nothing to display, so the activity finishes and returns before
        // any parsing.
        val feedbackJson = intent.getStringExtra(KEY_FEEDBACK_INFO) ?: run {
            finish()
            return
        }
        val feedbackInfo = Gson().fromJson(feedbackJson, FeedbackRequestInfo::class.java)
        LogUtil.d(logTag, "initData: $feedbackInfo")

        // 反馈类型
        val typeName = FeedbackCache.getFeedbackTypes(mContext)[feedbackInfo.type] ?: ""
        // An unknown type id yields an empty string, and the same name fills both the header label
        // and the card label.
        tvFeedbackType.text = typeName
        tvCardType.text = typeName

        // 反馈时间
        if (!TextUtils.isEmpty(feedbackInfo.uploadTime)) {
            tvFeedbackTime.text = "反馈时间：${feedbackInfo.uploadTime}"
        } else {
            tvFeedbackTime.visibility = View.GONE
        }

        // 反馈内容
        if (!TextUtils.isEmpty(feedbackInfo.content)) {
            tvFeedbackContent.text = feedbackInfo.content
        } else {
            tvFeedbackContent.visibility = View.GONE
        }

        // 图片
        val picList = feedbackInfo.picNames?.split("|") ?: emptyList()
        showImages(picList)

        // 回复状态
        if (feedbackInfo.replyStatus == 1) {
            // Only replyStatus 1 counts as replied; every other value shows the processing state.
            showRepliedStatus(feedbackInfo)
        } else {
            showProcessingStatus()
        }

        // 绘制虚线
        viewTimelineMiddle.post {
            val height = viewTimelineMiddle.height
            if (height > 0) {
                viewTimelineMiddle.setImageBitmap(createTimelineBitmap(height))
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showImages(picList: List<String>) {
        // Clearing first stops thumbnails from piling up if this is called again.
        llImages.removeAllViews()
        if (picList.isEmpty()) return

        // Both checks use the position in the list rather than the count of images shown, so
        // entries after index 3 are dropped even when earlier entries were empty and skipped.
        picList.forEachIndexed { index, imgUrl ->
            if (TextUtils.isEmpty(imgUrl) || index >= 4) return@forEachIndexed

            val imageView = ImageView(mContext).apply {
                // Each thumbnail is a 70dp square, center-cropped, with an 8dp gap to its right.
                val size = DensityUtil.dp2px(mContext, 70f)
                layoutParams = LinearLayout.LayoutParams(size, size).apply {
                    rightMargin = DensityUtil.dp2px(mContext, 8f)
                }
                scaleType = ImageView.ScaleType.CENTER_CROP
            }

            // The placeholder shows until the image loads, and tapping a thumbnail previews that
            // same URL.
            ImageLoader.with(mContext).load(imgUrl).placeholder(R.drawable.default_icon).into(imageView)
            imageView.setOnClickListener {
                FeedbackCache.previewImage(mContext, imgUrl)
            }

            llImages.addView(imageView)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showProcessingStatus() {
        dotReplyStatus.setBackgroundResource(R.drawable.dot_feedback_red)
        tvReplyStatusLabel.text = "处理中>"
        tvReplyStatusLabel.setTextColor(Color.parseColor("#FF0000"))
        tvReplySubText.visibility = View.VISIBLE
        // The sub-text is made visible again because showRepliedStatus may have hidden it.
        tvReplySubText.setText(R.string.your_problem_is_dealt)
        tvReplyContent.setText(R.string.replying_content)
    }

    @SuppressLint("SetTextI18n")
    private fun showRepliedStatus(feedbackInfo: FeedbackRequestInfo) {
        dotReplyStatus.setBackgroundResource(R.drawable.dot_feedback_green)
        tvReplyStatusLabel.text = "已回复"
        tvReplyStatusLabel.setTextColor(Color.parseColor("#02C161"))

        // The reply time appears under the label only when present; otherwise the line is removed
        // from the layout.
        if (!TextUtils.isEmpty(feedbackInfo.replyTime)) {
            tvReplySubText.visibility = View.VISIBLE
            tvReplySubText.text = feedbackInfo.replyTime
        } else {
            tvReplySubText.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(feedbackInfo.replyContent)) {
            tvReplyContent.text = "客服回复：${feedbackInfo.replyContent}"
        } else {
            // An empty reply clears the text so no earlier placeholder is left behind.
            tvReplyContent.text = ""
        }
    }

    private fun createTimelineBitmap(height: Int): Bitmap {
        // The bitmap is 2px wide with a 2px stroke at x=1, so the line fills the full width; the
        // dash pattern is 6px on and 4px off, giving 10 dashes over a 100px height.
        val bitmap = Bitmap.createBitmap(2, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint().apply {
            isAntiAlias = true
            color = Color.parseColor("#02C161")
            strokeWidth = 2f
            style = Paint.Style.STROKE
            pathEffect = DashPathEffect(floatArrayOf(6f, 4f), 0f)
        }
        canvas.drawLine(1f, 0f, 1f, height.toFloat(), paint)
        return bitmap
    }

    /**
     * This name is the value sent as da_activity in the report made in onCreate.
     */
    override fun getPageName(): String = "反馈记录详情"
}
