/*
 * Screen where the user earns coins by watching reward videos and clicking interstitial ads,
 * follows progress and claims VIP. The companion entry points and verifyAccessAndStart both
 * require a network and a successful EVTM sync before startTaskFlow sets timeChecked and starts
 * the one-second countdown. Ad buttons pass through canProceed and the daily/total limits, then
 * load and show an ad. Reward and click callbacks report to EVDM and queue coin notices, which
 * appear only while the page is resumed, focused and free of ads. refreshUi re-reads EVDM and
 * redraws labels, progress bars, buttons and the bottom claim bar; the claim dialog then calls
 * VipExchanger.
 */
package com.mibelor.dualaid

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.app.content.avds.InterstitialAvd
import com.android.app.content.avds.RewardAvd
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.account.AccountManager
import com.mibelor.dualaid.account.AdTaskRunner
import com.mibelor.dualaid.account.BaseFragmentActivity
import com.mibelor.dualaid.account.LoginActivity
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.util.ThreadPoolHelper
import app.reward.RewardAdHandler

import java.util.ArrayDeque

class EarnVipActivity : BaseFragmentActivity() {

    companion object {
        /**
         * Set by launch and cleared by ResultHandler on either result, so repeated launch calls
         * while a sync is pending are ignored.
         */
        private var mIsLaunching = false

        /**
         * Implements the callback function type so it can be handed to EVTM.syncTime. On success
         * it starts the page from the stored context; on error the message only goes to the debug
         * log through showMessage.
         */
        class ResultHandler(val context: Context) : (EVTM.SyncResult) -> Unit {
            override fun invoke(result: EVTM.SyncResult) {
                mIsLaunching = false
                when (result) {
                    EVTM.SyncResult.SyncSuccess -> {
                        val intent = Intent(context, EarnVipActivity::class.java)
                        context.startActivity(intent)
                    }

                    is EVTM.SyncResult.SyncError -> {
                        showMessage(result.message)
                    }
                }
            }
        }

        /**
         * Passed to EVDM.G from a background thread; both callbacks switch to the UI thread before
         * touching the activity.
         */
        class VipConfigListener(val activity: EarnVipActivity) : EVDM.ErrorCallback {
            override fun onError(message: String) {
                activity.runOnUiThread {
                    displayMessage(message)
                }
            }

            override fun onErrorCode(code: Int) {
                activity.runOnUiThread {
                    onConfigResult(code, activity)
                }
            }

            /**
             * Only code 1 is handled: the message is logged and the page is closed if it is still
             * alive. Every other code is ignored.
             */
            private fun onConfigResult(code: Int, activity: EarnVipActivity) {
                LogUtil.debug("EarnVipActivity", "postAdConfigForVip onSuccess: $code")
                when (code) {
                    1 -> {
                        showMessage("您已参与过该活动成功领取VIP，不可再次参与")
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            activity.finish()
                        }
                    }
                }
            }

            /**
             * Logs only; nothing is shown to the user.
             */
            private fun displayMessage(message: String) {
                showMessage(message)
            }
        }

        /**
         * Unlike start2, this entry has no network pre-check of its own and reports errors only to
         * the log.
         */
        @JvmStatic
        fun launch(context: Context) {
            if (mIsLaunching) return
            mIsLaunching = true
            EVTM.syncTime(context, ResultHandler(context))
        }

        /**
         * Writes to the debug log only.
         */
        private fun showMessage(message: String) {
            LogUtil.debug("EarnVipActivity", message)
        }

        /**
         * Separate from mIsLaunching, so launch and start2 do not block each other.
         */
        private var launching = false
        /**
         * Fill and stripe colours of the progress-bar tile built in createProgressDrawable.
         */
        private val BACKGROUND_COLOR = Color.rgb(255, 195, 65)
        private val STROKE_COLOR = Color.rgb(255, 228, 160)

        @JvmStatic
        fun start2(context: Context) {
            // The network check comes before launching is set, so a failed check never leaves the
            // flag stuck at true.
            if (launching) return
            // 第一道防线：网络可用性检查
            if (!EVTM.isNetworkAvailable(context)) {
                showToast("当前网络不可用，请检查网络后重试")
                return
            }
            launching = true
            // 第二道防线：网络时间校验
            EVTM.syncTime(context) { result ->
                launching = false
                when (result) {
                    EVTM.SyncResult.SyncSuccess ->
                        context.startActivity(Intent(context, EarnVipActivity::class.java))
                    is EVTM.SyncResult.SyncError -> showToast(result.message)
                }
            }
        }

        private fun showToast(msg: String) {
            DualaidToast.showShort(msg)
        }
    }

    /**
     * Busy flags for the two ad flows. They disable the buttons in updateRewardButton and
     * updateInterstitialButton, hold back coin notices while an ad is showing, and are cleared in
     * onResume.
     */
    private var loadingRewardVideo = false
    private var loadingInterstitial = false
    /**
     * Reset before each interstitial is shown, so only the first click of that showing is
     * rewarded.
     */
    private var hasClickedInterstitial = false
    private var rewardVideoShowing = false
    private var interstitialShowing = false
    /**
     * Stops claimVip from starting a second exchange; cleared in both exchange callbacks.
     */
    private var claiming = false
    /**
     * Set when the bottom bar should appear but the window lacks focus; onWindowFocusChanged shows
     * the bar later.
     */
    private var bottomBarPendingShow = false
    /**
     * Set only in startTaskFlow; canProceed and the refresh in onResume both require it.
     */
    private var timeChecked = false

    /**
     * The eCPM fields are filled only for video rewards, and showCoinToast reports them only when
     * they are non-null.
     */
    private data class CoinNotice(
        val type: String,
        val coins: Int,
        val totalCoins: Int,
        val currentEcpm: Int? = null,
        val totalEcpm: Long? = null
    )

    private lateinit var tvCountdown: TextView
    private lateinit var llMarqueeContainer: FrameLayout
    private lateinit var llMarqueeContent: LinearLayout
    private lateinit var tvTaskProgressTitle: TextView
    private lateinit var tvTask_title: TextView
    private lateinit var tvCoinDetail: TextView
    private lateinit var tvTaskAdCount: TextView
    private lateinit var tvTaskAdCountAll: TextView
    private lateinit var tvTaskAdBtn: TextView
    private lateinit var tvTaskVideoCount: TextView
    private lateinit var tvTaskVideoCountAll: TextView
    private lateinit var tvTaskVideoBtn: TextView
    private lateinit var tvVipProgressTitle: TextView
    private lateinit var tvVipStatus: TextView
    private lateinit var llVipCompletedBanner: LinearLayout
    private lateinit var iv_vip_success_icon: ImageView
    private lateinit var tvTaskProgressLabel: TextView
    private lateinit var progressTask: ProgressBar
    private lateinit var tvCoinProgressLabel: TextView
    private lateinit var progressCoin: ProgressBar
    private lateinit var llTaskCards: LinearLayout
    private lateinit var nestedScroll: NestedScrollView
    private lateinit var llBottomBar: LinearLayout
    private lateinit var tvBottomGetVip: TextView

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every second until removed in onPause or onDestroy; startTaskFlow removes it
     * before posting so that only one chain runs.
     */
    private val countdownTicker = object : Runnable {
        override fun run() {
            updateCountdown()
            mainHandler.postDelayed(this, 1000L)
        }
    }
    /**
     * FIFO of coin notices; only touched on the main thread, because enqueueCoinNotice posts there
     * first.
     */
    private val pendingCoinNotices = ArrayDeque<CoinNotice>()
    /**
     * A single instance, so removeCallbacks can cancel any posted run of it.
     */
    private val showNextCoinNoticeRunnable = Runnable { showNextCoinNoticeIfPossible() }

    private var marqueeAnimator: ValueAnimator? = null
    private var coinDetailDialog: Dialog? = null
    private var successDialog: Dialog? = null

    override fun getPageName(): String {
        return "广告兑换VIP活动页"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupStatusBar()
        setContentView(R.layout.activity_earn_vip)
        LogUtil.info("EarnVipActivity", "onCreate")
        // BI 页面初始化埋点
        BiReport.create()
            .putKey("da_activity", getPageName())
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")

        // Views must be bound before verifyAccessAndStart, which may call startTaskFlow and
        // refreshUi synchronously when EVTM is already synced.
        bindViews()
        bindClickListeners()
        fillMarquee()
        verifyAccessAndStart()


        // EVDM.G runs off the main thread; VipConfigListener switches back to the UI thread for
        // its results.
        ThreadPoolHelper.executeIo {
            EVDM.G(
                applicationContext, 1, VipConfigListener(
                this)
            )
        }
    }

    /**
     * Draws the layout under a transparent status bar. The light-status-bar flag is added only on
     * API 23 and above, where it exists.
     */
    private fun setupStatusBar() {
        setStatusBarTintEnabled(false)
        val sdk = Build.VERSION.SDK_INT
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            )
            statusBarColor = Color.TRANSPARENT
            var vis = 0
            vis =
                vis or
                        if (sdk >= Build.VERSION_CODES.M) {
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        } else {
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        }
            decorView.systemUiVisibility = vis
        }
    }

    private fun bindViews() {
        tvCountdown = findViewById(R.id.tv_countdown)
        llMarqueeContainer = findViewById(R.id.ll_marquee_container)
        llMarqueeContent = findViewById(R.id.ll_marquee_content)
        tvTaskProgressTitle = findViewById(R.id.tv_task_progress_title)
        tvTask_title = findViewById(R.id.tv_task_title)
        tvCoinDetail = findViewById(R.id.tv_coin_detail)
        tvTaskAdCount = findViewById(R.id.tv_task_ad_count)
        tvTaskAdCountAll = findViewById(R.id.tv_task_ad_count_all)
        tvTaskAdBtn = findViewById(R.id.tv_task_ad_btn)
        tvTaskVideoCount = findViewById(R.id.tv_task_video_count)
        tvTaskVideoCountAll = findViewById(R.id.tv_task_video_count_all)
        tvTaskVideoBtn = findViewById(R.id.tv_task_video_btn)
        tvVipProgressTitle = findViewById(R.id.tv_vip_progress_title)
        tvVipStatus = findViewById(R.id.tv_vip_status)
        llVipCompletedBanner = findViewById(R.id.ll_vip_completed_banner)
        iv_vip_success_icon = findViewById(R.id.iv_vip_success_icon)
        tvTaskProgressLabel = findViewById(R.id.tv_task_progress_label)
        progressTask = findViewById(R.id.progress_task)
        tvCoinProgressLabel = findViewById(R.id.tv_coin_progress_label)
        progressCoin = findViewById(R.id.progress_coin)
        llTaskCards = findViewById(R.id.ll_task_cards)
        nestedScroll = findViewById(R.id.nested_scroll)
        llBottomBar = findViewById(R.id.ll_bottom_bar)
        tvBottomGetVip = findViewById(R.id.tv_bottom_get_vip)

        // Each bar gets its own drawable, because a ProgressBar sets the level on its drawable and
        // a shared one would show a single level for both bars.
        progressTask.progressDrawable = createProgressDrawable()
        progressCoin.progressDrawable = createProgressDrawable()
    }

    private fun bindClickListeners() {
        tvTaskAdBtn.setOnClickListener { startInterstitialAd() }
        tvTaskVideoBtn.setOnClickListener { startRewardVideoAd() }
        tvBottomGetVip.setOnClickListener {
            onGetVipClick()
        }
        tvCoinDetail.setOnClickListener {
            BiReport.create()
                .putKey("da_view", "${getPageName()}-金币明细")
                .apply("da_click")
            showCoinDetailDialog()
        }
    }

    /**
     * Notices and the bottom bar held back while the window lacked focus (for example during an ad
     * or a dialog) are retried here.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            mainHandler.post(showNextCoinNoticeRunnable)
            if (bottomBarPendingShow) {
                showBottomBar()
            }
        }
    }

    /**
     * The page closes on no network or a sync error. When EVTM already holds a sync, no request is
     * made; the async callback is dropped if the page is already finishing.
     */
    private fun verifyAccessAndStart() {
        // 第一道防线：网络可用性检查
        if (!EVTM.isNetworkAvailable(this)) {
            showToast("当前网络不可用，请检查网络后重试")
            finish()
            return
        }

        // 时间已同步则直接进入
        if (EVTM.isSynced) {
            startTaskFlow()
            return
        }

        // 第二道防线：同步网络时间并校验（由 EarnVipActivity 内部完成）
        EVTM.syncTime(this) { result ->
            if (isFinishing || isDestroyed) return@syncTime
            when (result) {
                EVTM.SyncResult.SyncSuccess -> {
                    startTaskFlow()
                }
                is EVTM.SyncResult.SyncError -> {
                    showToast(result.message)
                    finish()
                }
            }
        }
    }

    /**
     * Checks run in order: network, then timeChecked plus EVTM sync, then the value of EVDM.i().
     * EVDM.f(this) is called first and its return value is ignored here. Any value other than 1 or
     * 2 passes. The button refreshes pass false, so they fail silently.
     */
    private fun canProceed(showToastOnFail: Boolean = true): Boolean {
        // 网络检查
        if (!EVTM.isNetworkAvailable(this)) {
            if (showToastOnFail) showToast("当前网络不可用，请检查网络后重试")
            return false
        }

        if (!timeChecked || !EVTM.isSynced) {
            if (showToastOnFail) showToast("设备时间尚未通过校验，请重新进入活动页面")
            return false
        }
        EVDM.f(this)
        // 活动状态：1 已结束，2 已完成
        return when (EVDM.i()) {
            1 -> {
                if (showToastOnFail) showToast("活动已过期")
                false
            }
            2 -> {
                if (showToastOnFail) showToast("活动已完成，VIP已领取")
                false
            }
            else -> true
        }
    }

    /**
     * timeChecked is set first, because refreshUi reaches canProceed through updateTaskButtons.
     * The ticker is posted only when already resumed; otherwise onResume starts it.
     */
    private fun startTaskFlow() {
        timeChecked = true
        EVDM.e(this)
        refreshUi()
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            mainHandler.removeCallbacks(countdownTicker)
            mainHandler.post(countdownTicker)
        }
    }

    /**
     * Hiding resets animation, translation, alpha and scroll padding at once. Showing is skipped
     * when the bar is already visible and deferred when the window has no focus.
     */
    private fun setBottomBarVisible(visible: Boolean) {
        if (!visible) {
            bottomBarPendingShow = false
            llBottomBar.animate().cancel()
            llBottomBar.visibility = View.GONE
            llBottomBar.translationY = 0f
            llBottomBar.alpha = 1f
            setNestedScrollPaddingBottom(0)
            return
        }
        if (llBottomBar.visibility == View.VISIBLE) {
            return
        }
        if (!hasWindowFocus()) {
            bottomBarPendingShow = true
            return
        }
        showBottomBar()
    }

    private fun showBottomBar() {
        // EVDM.O is checked again because this may run later from onWindowFocusChanged, after the
        // state has changed.
        if (!EVDM.O(this)) {
            bottomBarPendingShow = false
            return
        }
        if (llBottomBar.visibility == View.VISIBLE) {
            bottomBarPendingShow = false
            return
        }
        bottomBarPendingShow = false
        // BI 页面元素曝光上报（任务完成，领取VIP按钮展示）
        BiReport.create()
            .putKey("da_activity", getPageName())
            .putKey("da_view", "${getPageName()}-任务已完成，领取VIP")
            .putKey("da_ad_all_coins", EVDM.s())
            .putKey("da_ad_earn_days", EVDM.getElapsedDays(applicationContext))
            .putKey("da_ad_earn_status", EVDM.m(applicationContext))
            .putKey("da_ad_earn_insert_counts", EVDM.u())
            .putKey("da_ad_earn_video_counts", EVDM.v())
            .apply("da_view_exposure")
        // The bar is made visible at alpha 0 and measured in a post, since its height is known
        // only after layout. It then slides up by its own height while the scroll view gets
        // matching bottom padding, so content is not hidden behind it.
        llBottomBar.animate().cancel()
        llBottomBar.alpha = 0f
        llBottomBar.visibility = View.VISIBLE
        llBottomBar.post {
            // The bar may have been hidden again before this post ran.
            if (llBottomBar.visibility != View.VISIBLE) return@post
            setNestedScrollPaddingBottom(llBottomBar.height)
            llBottomBar.translationY = llBottomBar.height.toFloat()
            llBottomBar.animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(250)
                .start()
        }
    }

    private fun setNestedScrollPaddingBottom(bottom: Int) {
        nestedScroll.setPadding(
            nestedScroll.paddingLeft,
            nestedScroll.paddingTop,
            nestedScroll.paddingRight,
            bottom
        )
    }

    private fun refreshUi() {
        val activityState = EVDM.i()
        val totalCoins = EVDM.s()
        val coinProgress = EVDM.j()
        val todayVideos = EVDM.t()
        val totalVideos = EVDM.v()
        val todayClicks = EVDM.p()
        val totalClicks = EVDM.u()
        // Example: 3 videos and 4 clicks today give " (7/14)".
        val taskAllCount = todayVideos + todayClicks
        val canClaim = activityState == 0 &&
            !EVDM.x() &&
            EVDM.y()

        // 活动状态：0 进行中，1 已结束，2 已完成
        when {
            // Covers 0 and any state value other than 1 and 2.
            activityState != 1 && activityState != 2 -> {
                tvTask_title.text = if (canClaim) "任务已完成" else "今日任务进度"
                tvTaskProgressTitle.text = " ($taskAllCount/14)"
                llTaskCards.visibility = View.VISIBLE
                llVipCompletedBanner.visibility = View.GONE
                iv_vip_success_icon.visibility = View.GONE
                tvVipProgressTitle.text = "领取VIP 进度概览"
                tvVipStatus.text = if (canClaim) "待领取" else "进行中"
                tvVipStatus.setTextColor(-38091)
                tvTaskAdBtn.text = "点击广告领金币"
                tvTaskVideoBtn.text = "观看视频领金币"
            }
            activityState == 2 -> {
                tvTask_title.text = "任务已完成"
                tvTaskProgressTitle.visibility = View.GONE
                llTaskCards.visibility = View.GONE
                llVipCompletedBanner.visibility = View.VISIBLE
                iv_vip_success_icon.visibility = View.VISIBLE
                tvVipProgressTitle.text = "领取VIP 进度概览"
                tvVipStatus.text = "已完成"
                tvVipStatus.setTextColor(-5898240)
            }
            else -> {
                tvTask_title.text = "任务总进度"
                tvTaskProgressTitle.text = " ($taskAllCount/14)"
                llTaskCards.visibility = View.VISIBLE
                llVipCompletedBanner.visibility = View.GONE
                iv_vip_success_icon.visibility = View.GONE
                tvVipProgressTitle.text = "活动已结束，下次再来"
                tvVipStatus.text = "已结束"
                tvVipStatus.setTextColor(0x66999999)
                tvTaskAdBtn.text = "活动已结束"
                tvTaskAdBtn.setBackgroundResource(R.drawable.bg_btn_disabled)
                tvTaskVideoBtn.text = "活动已结束"
                tvTaskVideoBtn.setBackgroundResource(R.drawable.bg_btn_disabled)
            }
        }
        // updateTaskButtons runs after this and overrides the button texts set above.
        // updateCountdown may call refreshUi again when EVDM.f(this) returns true.
        setBottomBarVisible(canClaim)
        tvTaskAdCount.text = "今日可领次数: $todayClicks/7"
        tvTaskAdCountAll.text = "累计领取次数: $totalClicks/21"
        tvTaskVideoCount.text = "今日可领次数: $todayVideos/7"
        tvTaskVideoCountAll.text = "累计领取次数: $totalVideos/21"
        // The limits 35 and 30000 are fixed here; ProgressBar clamps a progress value above its
        // max.
        tvTaskProgressLabel.text = "任务进度： ($coinProgress/35)"
        progressTask.max = 35
        progressTask.progress = coinProgress
        tvCoinProgressLabel.text = "金币进度： ($totalCoins/30000)"
        progressCoin.max = 30000
        progressCoin.progress = totalCoins

        updateTaskButtons()
        updateCountdown()
    }

    /**
     * 广告填充展示请求上报
     */
    private fun reportRewardVideoExposure() {
        // Two events are sent back to back, one for the start of the check and one for it being
        // satisfied.
        BiReport.create()
            .putKey("da_ad_position_new", "主界面")
            .putKey("da_ad_type_new", "激励视频广告")
            .putKey("da_ad_pull_status", "频控判断开始")
            .putKey("da_ad_app_is_foreground", AdTaskRunner.isAppForeground())
            .apply("da_ad_event_show")

        BiReport.create()
            .putKey("da_ad_position_new", "主界面")
            .putKey("da_ad_type_new", "激励视频广告")
            .putKey("da_ad_pull_status", "频控满足")
            .putKey("da_ad_app_is_foreground", AdTaskRunner.isAppForeground())
            .apply("da_ad_event_show")
    }

    /**
     * A claimable state disables both buttons as completed. A state other than 1 or 2 refreshes
     * each button on its own. Otherwise both are disabled, keeping the texts set by refreshUi.
     */
    private fun updateTaskButtons() {
        val activityState = EVDM.i()
        val canClaim = activityState == 0 &&
            !EVDM.x() &&
            EVDM.y()
        if (canClaim) {
            tvTaskAdBtn.isEnabled = false
            tvTaskAdBtn.alpha = 0.5f
            tvTaskAdBtn.text = "任务已完成"
            tvTaskAdBtn.setBackgroundResource(R.drawable.bg_btn_disabled)
            tvTaskVideoBtn.isEnabled = false
            tvTaskVideoBtn.alpha = 0.5f
            tvTaskVideoBtn.text = "任务已完成"
            tvTaskVideoBtn.setBackgroundResource(R.drawable.bg_btn_disabled)
            return
        }
        if (activityState != 1 && activityState != 2) {
            updateRewardButton()
            updateInterstitialButton()
            return
        }
        tvTaskAdBtn.isEnabled = false
        tvTaskAdBtn.alpha = 0.5f
        tvTaskVideoBtn.isEnabled = false
        tvTaskVideoBtn.alpha = 0.5f
    }

    private fun updateInterstitialButton() {
        val dailyClickReached = EVDM.A()
        val totalClickReached = EVDM.B()
        val isBusy = loadingInterstitial || interstitialShowing
        // While a load or showing is busy and no limit has been reached, the button keeps the
        // primary background and text but is disabled at half alpha.
        val enabled = canProceed(showToastOnFail = false) && !isBusy && !dailyClickReached && !totalClickReached
        tvTaskAdBtn.isEnabled = enabled
        if ((totalClickReached || dailyClickReached) && !isBusy) {
            tvTaskAdBtn.setBackgroundResource(R.drawable.bg_btn_disabled)
            tvTaskAdBtn.text =
                if (totalClickReached) "累计已达上限"
                else if (dailyClickReached) "今日已达上限"
                else "点击广告领金币"
        } else {
            tvTaskAdBtn.setBackgroundResource(R.drawable.bg_btn_primary)
            tvTaskAdBtn.text = "点击广告领金币"
        }
        tvTaskAdBtn.alpha = if (enabled) 1f else 0.5f
    }

    private fun updateRewardButton() {
        val dailyWatchReached = EVDM.C()
        val totalWatchReached = EVDM.z()
        val isBusy = loadingRewardVideo || rewardVideoShowing
        val enabled = canProceed(showToastOnFail = false) && !isBusy && !dailyWatchReached && !totalWatchReached
        tvTaskVideoBtn.isEnabled = enabled
        if ((totalWatchReached || dailyWatchReached) && !isBusy) {
            tvTaskVideoBtn.setBackgroundResource(R.drawable.bg_btn_disabled)
            tvTaskVideoBtn.text =
                if (totalWatchReached) "累计已达上限"
                else if (dailyWatchReached) "今日已达上限"
                else "观看视频领金币"
        } else {
            tvTaskVideoBtn.setBackgroundResource(R.drawable.bg_btn_primary)
            tvTaskVideoBtn.text = "观看视频领金币"
        }
        tvTaskVideoBtn.alpha = if (enabled) 1f else 0.5f
    }

    /**
     * The messages are added twice so the strip can loop seamlessly: after moving left by exactly
     * one set's width, the second copy sits where the first began and the animator restarts at 0.
     */
    private fun fillMarquee() {
        llMarqueeContent.removeAllViews()
        val messages = getMarqueeMessages()
        repeat(2) {
            messages.forEach { msg -> addMarqueeItem(msg) }
        }
        llMarqueeContent.post { startMarquee() }
    }

    private fun getMarqueeMessages(): List<String> {
        val amounts = listOf("7", "7", "7", "7", "7", "7", "7", "7", "7", "7", "7", "7", "7", "7")
        val phones = listOf(
            "15****22",
            "13****33",
            "15****56",
            "17****88",
            "13****36",
            "18****90",
            "19****37",
            "15****21",
            "13****35",
            "15****57",
            "17****89",
            "13****38",
            "18****95",
            "19****39"
        )
        // amounts is indexed by the position in phones, so it must have at least as many entries.
        return phones.mapIndexed { index, phone ->
            "用户$phone 成功兑换 ${amounts[index]} 天 VIP"
        }
    }

    private fun startMarquee() {
        val containerHeight = llMarqueeContainer.height
        // The width is measured unconstrained so the full strip of both copies can be wider than
        // the container; the height falls back to 28dp before the container has been laid out.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(
            if (containerHeight > 0) containerHeight else dpToPx(28),
            View.MeasureSpec.EXACTLY
        )
        llMarqueeContent.measure(widthSpec, heightSpec)
        val finalContentWidth = llMarqueeContent.measuredWidth
        if (finalContentWidth <= 0) return
        val singleSetWidthPx = finalContentWidth / 2f
        // The measured width is written to the layout params so the strip is not limited to its
        // parent's width.
        llMarqueeContent.layoutParams.width = finalContentWidth
        llMarqueeContent.requestLayout()
        llMarqueeContent.translationX = 0f
        val speedPxPerSecond = 60f
        val density = resources.displayMetrics.density
        // Pixels divided by density, then by 60, give seconds. Example: 1800 px at density 3 is
        // 600, so 10 s (10_000 ms); anything shorter is raised to 5000 ms.
        val durationMs = ((singleSetWidthPx / density / speedPxPerSecond) * 1000f).toLong()
            .coerceAtLeast(5000)
        val animator = ValueAnimator.ofFloat(0f, -singleSetWidthPx).apply {
            duration = durationMs
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()
            addUpdateListener { llMarqueeContent.translationX = it.animatedValue as Float }
        }
        marqueeAnimator = animator
        animator.start()
    }

    private fun createProgressDrawable(): Drawable {
        val density = resources.displayMetrics.density
        // A 16dp square tile: a solid background with two parallel diagonal strokes that join into
        // continuous stripes when the tile repeats.
        val size = (16 * density).toInt()
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(BACKGROUND_COLOR)
        val canvas = Canvas(bitmap)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = STROKE_COLOR
            strokeWidth = 3f * density
        }
        val s = size.toFloat()
        canvas.drawLine(0f, s / 2f, s / 2f, 0f, paint)
        canvas.drawLine(s / 2f, s, s, s / 2f, paint)
        return TileBackgroundDrawable(bitmap)
    }

    /**
     * Draws a white pill for the full bounds, then the striped tile clipped to the same pill, from
     * the left edge up to the fraction given by level. Example: level 2500 on a 400 px bar fills
     * 100 px. setAlpha and setColorFilter affect only the striped part.
     */
    private class TileBackgroundDrawable(tileBitmap: Bitmap) : Drawable() {
        private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
        private val tilePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            shader = BitmapShader(
                tileBitmap,
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT
            )
        }
        private val bounds = RectF()
        private val path = Path()

        override fun draw(canvas: Canvas) {
            bounds.set(getBounds())
            // A radius of half the shorter side gives fully rounded ends.
            val radius = minOf(bounds.width(), bounds.height()) * 0.5f
            path.reset()
            path.addRoundRect(bounds, radius, radius, Path.Direction.CW)
            canvas.drawPath(path, fillPaint)
            // 按 level 绘制已完成的部分
            val progressRight = bounds.left + bounds.width() * level / MAX_LEVEL
            canvas.save()
            canvas.clipPath(path)
            canvas.drawRect(bounds.left, bounds.top, progressRight, bounds.bottom, tilePaint)
            canvas.restore()
        }

        /**
         * Returning true reports that the drawing changed with the level.
         */
        override fun onLevelChange(level: Int): Boolean {
            invalidateSelf()
            return true
        }

        override fun setAlpha(alpha: Int) {
            tilePaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            tilePaint.colorFilter = colorFilter
        }

        @Suppress("OVERRIDE_DEPRECATION")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

        companion object {
            private const val MAX_LEVEL = 10000f
        }
    }

    private fun dpToPx(dp: Int): Int {
        // Adding 0.5 rounds to the nearest pixel, e.g. 28dp at density 2.625 gives 74.
        return (dp * resources.displayMetrics.density + 0.5f).toInt()
    }

    private fun updateCountdown() {
        val justEnded = EVDM.f(this)
        // refreshUi calls updateCountdown again, so the text is set by that inner call.
        if (justEnded) {
            refreshUi()
            return
        }
        when (EVDM.i()) {
            1 -> {
                tvCountdown.text = "活动已结束"
                return
            }
            2 -> {
                tvCountdown.text = "恭喜您，活动已完成"
                return
            }
        }
        val claimable = !EVDM.x() && EVDM.y()
        // When the task is claimable and EVDM.k has run out, the remaining time comes from EVDM.n
        // instead and the label switches to the claim deadline.
        var millis = EVDM.k(this)
        val countdownEnforced = claimable && millis <= 0
        if (countdownEnforced) millis = EVDM.n(this)
        if (millis <= 0) {
            tvCountdown.text = "活动已结束"
            return
        }
        // Example: 90_061_000 ms splits into 1 day, 1 h, 1 min, 1 s and shows as 01天01:01:01.
        val days = millis / 86_400_000L
        val hours = (millis % 86_400_000L) / 3_600_000L
        val minutes = (millis % 3_600_000L) / 60_000L
        val seconds = (millis % 60_000L) / 1_000L
        tvCountdown.text = String.format(
            "%s：%02d天%02d:%02d:%02d",
            if (countdownEnforced) "距离领取截止" else "距离活动结束",
            days, hours, minutes, seconds
        )
    }

    private fun onGetVipClick() {
        // BI 领取VIP按钮点击
        BiReport.create()
            .putKey("da_activity", getPageName())
            .putKey("da_view", "${getPageName()}-任务已完成，领取VIP")
            .putKey("da_ad_all_coins", EVDM.s())
            .putKey("da_ad_earn_days", EVDM.getElapsedDays(applicationContext))
            .putKey("da_ad_earn_status", EVDM.m(applicationContext))
            .putKey("da_ad_earn_insert_counts", EVDM.u())
            .putKey("da_ad_earn_video_counts", EVDM.v())
            .apply("da_click")

        // The click is reported before eligibility is checked; on failure the UI is refreshed and
        // the tip depends on EVDM.i().
        if (!EVDM.O(this)) {
            refreshUi()
            val tip = if (EVDM.i() == 1) {
                "活动已过期，无法领取VIP"
            } else {
                "任务条件尚未满足"
            }
            showToast(tip)
            return
        }
        showSuccessDialog()
    }

    /**
     * A new dialog is built on each call unless one is already showing. It cannot be cancelled, so
     * only the confirm and close buttons end it. The full-screen size is applied after show().
     */
    private fun showSuccessDialog() {
        val dialog = successDialog
        if (dialog?.isShowing == true) return
        val popup = Dialog(this, R.style.TransparentDialog)
        popup.setContentView(R.layout.dialog_vip_success)
        popup.window?.setBackgroundDrawableResource(android.R.color.transparent)
        popup.setCancelable(false)
        popup.setCanceledOnTouchOutside(false)
        successDialog = popup

        val confirm = popup.findViewById<View>(R.id.tv_confirm_btn)
        val close = successDialog?.findViewById<View>(R.id.iv_close)

        confirm?.setOnClickListener {
            // BI 弹窗点击-确认领取
            BiReport.create()
                .putKey("da_activity", getPageName())
                .putKey("da_view", "${getPageName()}-恭喜获得7天VIP-确认领取")
                .putKey("da_ad_all_coins", EVDM.s())
                .putKey("da_ad_earn_days", EVDM.getElapsedDays(applicationContext))
                .putKey("da_ad_earn_status", EVDM.m(applicationContext))
                .putKey("da_ad_earn_insert_counts", EVDM.u())
                .putKey("da_ad_earn_video_counts", EVDM.v())
                .apply("da_click")
            claimVip(confirm, close)
        }
        close?.setOnClickListener {
            // BI 弹窗点击-关闭
            BiReport.create()
                .putKey("da_activity", getPageName())
                .putKey("da_view", "${getPageName()}-恭喜获得7天VIP-关闭弹窗")
                .putKey("da_ad_all_coins", EVDM.s())
                .putKey("da_ad_earn_days", EVDM.getElapsedDays(applicationContext))
                .putKey("da_ad_earn_status", EVDM.m(applicationContext))
                .putKey("da_ad_earn_insert_counts", EVDM.u())
                .putKey("da_ad_earn_video_counts", EVDM.v())
                .apply("da_click")
            successDialog?.dismiss()
        }
        // BI 弹窗曝光上报
        BiReport.create()
            .putKey("da_activity", getPageName())
            .putKey("da_dialog", "${getPageName()}-恭喜获得7天VIP")
            .putKey("da_ad_all_coins", EVDM.s())
            .putKey("da_ad_earn_days", EVDM.getElapsedDays(applicationContext))
            .putKey("da_ad_earn_status", EVDM.m(applicationContext))
            .putKey("da_ad_earn_insert_counts", EVDM.u())
            .putKey("da_ad_earn_video_counts", EVDM.v())
            .apply("da_dialog_exposure")
        successDialog?.show()
        successDialog?.window?.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT)
    }

    /**
     * Checks run in order: a claim already in flight, EVDM.x() true (dismiss and refresh),
     * canProceed with toasts, EVDM.O, then login. A missing login opens LoginActivity and leaves
     * the dialog up. The dialog buttons stay disabled until the exchange answers.
     */
    private fun claimVip(claimButton: View, closeButton: View?) {
        if (claiming) return
        if (EVDM.x()) {
            successDialog?.dismiss()
            refreshUi()
            return
        }
        if (!canProceed()) return
        if (!EVDM.O(this)) {
            refreshUi()
            val tip = if (EVDM.i() == 1) {
                "活动已过期，无法领取VIP"
            } else {
                "任务条件尚未满足"
            }
            showToast(tip)
            return
        }
        if (!AccountManager.getInstance().isLoggedIn(this)) {
            showToast("请先登录账号后领取VIP")
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }

        claiming = true
        claimButton.isEnabled = false
        claimButton.alpha = 0.6f
        closeButton?.isEnabled = false
        VipExchanger.exchange(
            this,
            object : VipExchanger.ExchangeCallback {
                override fun onSuccess() {
                    // EVDM.D() runs and claiming is cleared before the finishing check, so both
                    // happen even if the page is already gone.
                    EVDM.D()
                    claiming = false
                    if (isFinishing || isDestroyed) return
                    successDialog?.dismiss()
                    refreshUi()
                    showToast("7天VIP领取成功")
                }

                override fun onFailure(error: String) {
                    claiming = false
                    if (isFinishing || isDestroyed) return
                    claimButton.isEnabled = true
                    claimButton.alpha = 1f
                    closeButton?.isEnabled = true
                    // A blank error shows the fixed failure prefix; any other error text is shown
                    // as it is.
                    showToast(if (error.isBlank()) "领取失败，$error" else error)
                }
            }
        )
    }

    private fun startRewardVideoAd() {
        if (!canProceed()) return
        if (loadingRewardVideo || rewardVideoShowing) {
            showToast("正在加载或播放中，请稍候")
            return
        }

        // The 7 and 21 in these toasts are fixed text; the limits themselves are decided by EVDM.C
        // and EVDM.z.
        if (EVDM.C()) {
            showToast("今日观看次数已达上限（7次）")
            return
        }
        if (EVDM.z()) {
            showToast("观看总次数已达上限（21次）")
            return
        }

        // BI 页面元素点击-观看视频领金币
        BiReport.create()
            .putKey("da_activity", getPageName())
            .putKey("da_view", "${getPageName()}-观看视频领金币")
            .apply("da_click")

        loadAndShowRewardVideo()
    }

    private fun startInterstitialAd() {
        if (!canProceed()) return
        if (loadingInterstitial || interstitialShowing) {
            showToast("正在加载或展示中，请稍候")
            return
        }

        if (EVDM.A()) {
            showToast("今日点击次数已达上限（7次）")
            return
        }
        if (EVDM.B()) {
            showToast("点击总次数已达上限（21次）")
            return
        }

        // BI 页面元素点击-点击广告领金币
        BiReport.create()
            .putKey("da_activity", getPageName())
            .putKey("da_view", "${getPageName()}-点击广告领金币")
            .apply("da_click")

        loadAndShowInterstitial()
    }

    private fun loadAndShowRewardVideo() {
        // The loading flag is set before the button refresh, so the button is disabled for the
        // whole load.
        loadingRewardVideo = true
        updateRewardButton()
        LogUtil.info("EarnVipActivity", "loadAndShowRewardVideo: 开始加载激励视频")
        // BI 广告填充展示请求
        reportRewardVideoExposure()

        RewardAdHandler.loadRewardAdWithListener(
            applicationContext,
            object : RewardAdHandler.RewardLoadCallback {
                override fun call(rewardAd: RewardAvd?) {
                    LogUtil.info("EarnVipActivity", "loadAndShowRewardVideo call: rewardAd=$rewardAd")
                    if (rewardAd == null) {
                        loadingRewardVideo = false
                        updateRewardButton()
                        showToast("激励视频加载失败，请稍后重试")
                        return
                    }
                    // Checked again because the network or time state may have changed while the
                    // ad loaded.
                    if (!canProceed()) {
                        loadingRewardVideo = false
                        refreshUi()
                        return
                    }
                    // The showing flag is set before the show so coin notices wait until
                    // onAdDismiss.
                    rewardVideoShowing = true
                    loadingRewardVideo = false
                    updateRewardButton()
                    RewardAdHandler.showRewardAd(this@EarnVipActivity)
                }
            },
            object : RewardAdHandler.RewardAdListener {
                override fun onAdDismiss(dismissType: Int) {
                    LogUtil.info("EarnVipActivity", "rewardVideo onAdDismiss: dismissType=$dismissType")
                    rewardVideoShowing = false
                    updateRewardButton()
                    mainHandler.post(showNextCoinNoticeRunnable)
                }

                override fun onRewardEarned(map: Map<String, @JvmSuppressWildcards Any?>?) {
                    LogUtil.info("EarnVipActivity", "rewardVideo: 获得激励奖励!")
                    // A failed check here shows its toast and grants nothing for this view.
                    if (!canProceed()) return

                    val data = map ?: emptyMap<String, Any?>()

                    // 获取eCPM值：优先使用 price，备用 price_param
                    val priceObj = data["price"] ?: data["price_param"]
                    // A Number is truncated (12.9 becomes 12); a String that is not a whole
                    // number, such as "12.5", becomes 0, as does a missing value.
                    val eCPM = when (priceObj) {
                        is Number -> priceObj.toInt()
                        is String -> priceObj.toIntOrNull() ?: 0
                        else -> 0
                    }

                    LogUtil.info("EarnVipActivity", "rewardVideo: eCPM=$eCPM")

                    val grant = EVDM.L(this@EarnVipActivity, eCPM)
                    // With no grant, a toast appears only when EVDM.i() is 1; every branch still
                    // ends in refreshUi.
                    if (grant == null) {
                        if (EVDM.i() == 1) {
                            showToast("活动已过期，本次不计入奖励")
                        }
                    } else if (grant.coins > 0) {
                        enqueueCoinNotice(
                            CoinNotice(
                                type = "观看视频",
                                coins = grant.coins,
                                totalCoins = grant.totalCoins,
                                currentEcpm = grant.currentEcpm,
                                totalEcpm = grant.totalEcpm
                            )
                        )
                    } else {
                        showToast("观看完成，未获得金币奖励")
                    }
                    refreshUi()
                }

                // Only the loading flag is reset here; rewardVideoShowing is left as it is.
                override fun onRewardFailed() {
                    loadingRewardVideo = false
                    updateRewardButton()
                    showToast("激励视频加载失败")
                }

                override fun onAdEvent(action: Int, map: Map<String, Any>?) {
                }
            }
        )
    }

    private fun loadAndShowInterstitial() {
        loadingInterstitial = true
        updateInterstitialButton()
        LogUtil.info("EarnVipActivity", "loadAndShowInterstitial: 开始加载插屏广告")

        InterstitialAdHandleUtil.loadInterstitialAd(
            this,
            object : InterstitialAdHandleUtil.LoadCallback {
                override fun call(avd: InterstitialAvd?) {
                    LogUtil.info("EarnVipActivity", "loadAndShowInterstitial call: avd=$avd")
                    if (avd == null) {
                        loadingInterstitial = false
                        updateInterstitialButton()
                        showToast("插屏广告加载失败，请稍后重试")
                        return
                    }
                    if (!canProceed()) {
                        loadingInterstitial = false
                        refreshUi()
                        return
                    }
                    loadingInterstitial = false
                    interstitialShowing = true
                    // Cleared before every showing so the click check in onAdClick starts fresh.
                    hasClickedInterstitial = false
                    updateInterstitialButton()
                    InterstitialAdHandleUtil.showInterstitialAd(this@EarnVipActivity)
                }
            },
            object : InterstitialAdHandleUtil.AdEventListener {
                override fun onAdShow() {
                }

                override fun onAdClose() {
                    val notClicked = !hasClickedInterstitial
                    LogUtil.info("EarnVipActivity", "interstitial: 广告关闭，hasClickInterstitial=$hasClickedInterstitial")
                    interstitialShowing = false
                    updateInterstitialButton()
                    // No click means no reward for this showing, so the user is told on close.
                    if (notClicked) showToast("广告展示后未完成点击，无法获得奖励")
                    mainHandler.post(showNextCoinNoticeRunnable)
                }

                override fun onAdClick() {
                    if (hasClickedInterstitial) {
                        LogUtil.d("EarnVipActivity", "onAdClick: hasClickInterstitial")
                        return
                    }
                    LogUtil.info("EarnVipActivity", "interstitial: 用户点击插屏广告")
                    // The flag is set only after canProceed passes, so a click rejected here lets
                    // a later click in the same showing try again.
                    if (!canProceed()) return
                    hasClickedInterstitial = true
                    // A positive result queues a notice, 0 shows a toast, and a negative one shows
                    // the expiry toast only when EVDM.i() is 1.
                    val gainedCoins = EVDM.J(this@EarnVipActivity)
                    if (gainedCoins > 0) {
                        enqueueCoinNotice(
                            CoinNotice(
                                type = "点击广告",
                                coins = gainedCoins,
                                totalCoins = EVDM.s()
                            )
                        )
                    } else if (gainedCoins == 0) {
                        showToast("点击完成，未获得金币奖励")
                    } else if (EVDM.i() == 1) {
                        showToast("活动已过期，本次不计入奖励")
                    }
                    refreshUi()
                }
            }
        )
    }

    /**
     * 金币提示先加入队列，广告展示期间不弹出，等广告关闭后再展示
     */
    private fun enqueueCoinNotice(notice: CoinNotice) {
        // Ad callbacks may arrive off the main thread, so the queue is appended only in a
        // main-thread post.
        mainHandler.post {
            if (isFinishing || isDestroyed) return@post
            pendingCoinNotices.addLast(notice)
            showNextCoinNoticeIfPossible()
        }
    }

    /**
     * A notice waits in the queue unless the page is resumed, focused, not finishing and no ad is
     * showing; onResume, focus changes and ad closes post this again.
     */
    private fun showNextCoinNoticeIfPossible() {
        if (pendingCoinNotices.isEmpty()) return
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return
        if (!hasWindowFocus()) return
        if (rewardVideoShowing || interstitialShowing) return
        if (isFinishing || isDestroyed) return

        val notice = pendingCoinNotices.removeFirst()
        showCoinToast(notice)
        if (pendingCoinNotices.isNotEmpty()) {
            // 3500 ms matches how long a Toast.LENGTH_LONG toast stays up, so consecutive notices
            // do not overlap.
            mainHandler.postDelayed(showNextCoinNoticeRunnable, 3500L)
        }
    }

    @Suppress("DEPRECATION")
    private fun showCoinToast(notice: CoinNotice) {
        val container = FrameLayout(this)
        // The container only supplies layout params for inflation; the view is not attached to it.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_toast_coin, container, false)

        view.findViewById<TextView>(R.id.tv_toast_title).text = "${notice.type}任务已完成"
        view.findViewById<TextView>(R.id.tv_toast_sub).text =
            "获得+${notice.coins}金币"

        // BI Toast曝光上报
        BiReport.create()
            .putKey("da_toast", "${getPageName()}-获得金币")
            .putKey("da_ad_coins", notice.coins)
            .putKey("da_ad_all_coins", notice.totalCoins)
            .putKey("da_ad_type", notice.type)
            .putKey("da_ad_all_coins", EVDM.s())
            .putKey("da_ad_earn_days", EVDM.getElapsedDays(applicationContext))
            .putKey("da_ad_earn_status", EVDM.m(applicationContext))
            .putKey("da_ad_earn_insert_counts", EVDM.u())
            .putKey("da_ad_earn_video_counts", EVDM.v()).apply {
                // The eCPM keys are added only for notices that carry them, i.e. video rewards.
                notice.currentEcpm?.let { putKey("da_ad_ecpm", it) }
                notice.totalEcpm?.let { putKey("da_ad_all_ecpm", it) }
            }
            .apply("da_toast_exposure")

        Toast(this).apply {
            setGravity(android.view.Gravity.CENTER, 0, -100)
            duration = Toast.LENGTH_LONG
            setView(view)
        }.show()
    }

    private fun addMarqueeItem(text: String) {
        val item = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
            // Right padding spaces the items along the strip.
            setPadding(0, 0, dpToPx(24), 0)
        }
        item.addView(ImageView(this).apply {
            setImageResource(R.drawable.ic_emoji_announce)
        }, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ))
        item.addView(TextView(this).apply {
            this.text = text
            setTextColor(0xff37250c.toInt())
            textSize = 12f
            setPadding(dpToPx(6), 0, 0, 0)
            maxLines = 1
        })
        llMarqueeContent.addView(item)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        LogUtil.info("EarnVipActivity", "onBackPressed: ")
        BiReport.create()
            .putKey("da_activity", getPageName())
            .putKey("da_ui_event_name", "onBackPressed")
            .apply("da_ui_activity_event")
    }

    override fun onResume() {
        super.onResume()
        // BI 页面恢复埋点
        BiReport.create()
            .putKey("da_activity", getPageName())
            .putKey("da_ui_event_name", "onResume")
            .apply("da_ui_activity_event")
        // The ticker is restarted only after the time check; onPause removed it.
        if (timeChecked) mainHandler.post(countdownTicker)
        // Returning with a showing flag still set clears it so the buttons unlock. destroy() also
        // drops the interstitial listener, so a close event arriving later from that ad does not
        // reach this page.
        if (interstitialShowing) {
            interstitialShowing = false
            updateInterstitialButton()
            InterstitialAdHandleUtil.destroy()
        }
        if (rewardVideoShowing) {
            rewardVideoShowing = false
            updateRewardButton()
        }
        // 每次返回前台时，重新激活前台任务并刷新 UI
        if (timeChecked) {
            EVDM.e(this)
            refreshUi()
            // 第一时间判断网络状态和时间同步状态
            if (!EVTM.isNetworkAvailable(this)) {
                showToast("当前网络不可用，暂时无法参与活动")
            } else if (!EVTM.isSynced) {
                showToast("设备时间异常，请开启自动设置时间后重新进入活动")
            }
        }
        mainHandler.post(showNextCoinNoticeRunnable)
    }

    /**
     * The queued notices stay in place and are retried on resume.
     */
    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(countdownTicker)
        mainHandler.removeCallbacks(showNextCoinNoticeRunnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        // BI 页面销毁埋点
        BiReport.create()
            .putKey("da_activity", getPageName())
            .putKey("da_ui_event_name", "onDestroy")
            .apply("da_ui_activity_event")
        mainHandler.removeCallbacks(countdownTicker)
        mainHandler.removeCallbacks(showNextCoinNoticeRunnable)
        pendingCoinNotices.clear()
        if (::llBottomBar.isInitialized) llBottomBar.animate().cancel()
        marqueeAnimator?.cancel()
        // The helper is a singleton holding a manager created with this activity, so it is
        // released here.
        InterstitialAdHandleUtil.destroy()
        coinDetailDialog?.dismiss()
        successDialog?.dismiss()
    }

    private fun showCoinDetailDialog() {
        val dialog = coinDetailDialog
        // A new dialog is built on each call unless one is already showing.
        if (dialog != null && dialog.isShowing) return
        val popup = Dialog(this, R.style.BottomSheetDialog)
        popup.setContentView(R.layout.dialog_coin_detail)
        popup.window?.apply {
            setLayout(
                android.view.WindowManager.LayoutParams.MATCH_PARENT,
                android.view.WindowManager.LayoutParams.MATCH_PARENT
            )
            setWindowAnimations(R.style.BottomDialogAnimation)
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        popup.setCancelable(true)
        popup.setCanceledOnTouchOutside(true)
        coinDetailDialog = popup

        val coinDetails = EVDM.getCoinDetailList()
        val recyclerView = coinDetailDialog?.findViewById<RecyclerView>(R.id.rv_coin_detail)
        val emptyText = coinDetailDialog?.findViewById<TextView>(R.id.tv_empty)
        val rootView = coinDetailDialog?.findViewById<View>(R.id.iv_back_icon_detail)

        if (coinDetails.isEmpty()) {
            recyclerView?.visibility = View.GONE
            emptyText?.visibility = View.VISIBLE
        } else {
            recyclerView?.visibility = View.VISIBLE
            emptyText?.visibility = View.GONE
            val layoutManager =
                LinearLayoutManager(this)
            recyclerView?.layoutManager = layoutManager
            recyclerView?.adapter = CoinDetailAdapter(coinDetails)
        }

        val rootContent = coinDetailDialog?.window?.decorView?.findViewById<View>(android.R.id.content)
        // The content view fills the window, so a tap outside the panel lands here and closes the
        // dialog.
        rootContent?.setOnClickListener { coinDetailDialog?.dismiss() }

        rootView?.setOnClickListener { coinDetailDialog?.dismiss() }

        // An empty listener makes the list clickable, so taps on it are consumed and do not reach
        // the dismissing root.
        recyclerView?.setOnClickListener { }

        coinDetailDialog?.show()
    }

    /**
     * Binds the list exactly as given; there is no diffing or later update.
     */
    private inner class CoinDetailAdapter(
        coinDetails: List<EVDM.CoinDetail>
    ) : RecyclerView.Adapter<CoinDetailAdapter.CoinDetailViewHolder>() {
        private val items = coinDetails

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoinDetailViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_coin_detail, parent, false)
            return CoinDetailViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: CoinDetailViewHolder, position: Int) {
            val item = items[position]
            holder.dateText.text = item.date
            holder.timeText.text = item.time
            holder.typeText.text = item.type
            holder.coinsText.text = "+${item.coins}金币"
        }

        override fun getItemCount(): Int = items.size

        inner class CoinDetailViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val dateText: TextView = itemView.findViewById(R.id.tv_date)
            val timeText: TextView = itemView.findViewById(R.id.tv_time)
            val typeText: TextView = itemView.findViewById(R.id.tv_type)
            val coinsText: TextView = itemView.findViewById(R.id.tv_coins)
        }
    }
}
