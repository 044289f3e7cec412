/*
 * Shows an auto-renewal (continuous membership) management screen. The top holds the user's
 * avatar, name and membership times, then a row of four membership rights, then either the details
 * of an active renewal with a cancel link or a renewal offer with a pay button. updateData picks
 * between the two modes from PU.isWithinCyclePayment and rebuilds the item_root container each
 * time, while refreshUserInfo fills the header from local stores. The account id is recorded at
 * creation and on pause, and onResume rebuilds the content only when that id has changed.
 * Cancelling goes through a confirmation dialog, a loading dialog and a network request; on
 * success the stored cycle status is cleared and updateData runs again.
 */
package app.elvetix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.R
import com.mibelor.dualaid.account.AccountCache
import com.mibelor.dualaid.account.CustomerServiceHelper
import com.mibelor.dualaid.account.CycleStatusCache
import com.mibelor.dualaid.account.DensityUtil
import com.mibelor.dualaid.account.HttpClient
import com.mibelor.dualaid.account.LoadingDialog
import com.mibelor.dualaid.account.LoginHost
import com.mibelor.dualaid.account.OrderItem
import com.mibelor.dualaid.account.ToastHelper
import com.mibelor.dualaid.account.UserInfoActivity
import com.mibelor.dualaid.account.SpUserStore
import com.mibelor.dualaid.account.VipInfoStore
import com.mibelor.dualaid.ad.banner.AvatarUtils
import com.mibelor.dualaid.account.adapter.BaseRecyclerAdapter
import com.mibelor.dualaid.account.adapter.RecyclerViewHolder
import com.mibelor.dualaid.ad.banner.PayMoreCountsActivity
import com.mibelor.dualaid.ad.banner.VipRightsDialogUtil
import com.mibelor.dualaid.common.SpM
import com.mibelor.dualaid.platform.PU
import com.mibelor.dualaid.util.LogUtil
import com.galtenor.kxqp.info.PhoneInfoUser
import com.galtenor.kxqp.model.ApiResponse
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.ResourceHelper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.example.bytedancebi.PageNameProvider
import org.json.JSONObject

/**
 * 会员续费管理fragment
 */
class ElveTixManagerFragment: Fragment(),PageNameProvider {
    /**
     * Header views, bound in initViews; every other method that reads them needs initViews to have
     * run first.
     */
    private lateinit var memberName: TextView
    private lateinit var mTvNoAdTime: TextView
    private lateinit var tvTime: TextView
    private lateinit var headPortrait: ImageView
    /**
     * Set in onAttach and used for resource, preference and network calls; the casts to Activity
     * elsewhere assume the fragment is hosted by an Activity.
     */
    private lateinit var context: Context
    private lateinit var view: View
    /**
     * The offer view built by PU when no cycle payment is active. It is kept so onResume can
     * refresh it in place, and stays null until that branch has run.
     */
    private var renewItemView: View? = null

    companion object {
        /**
         * Shared by every instance of the fragment and handed to PU when the offer view is created
         * and refreshed; this file only reads it.
         */
        var payCallback: OrderItem? = null
    }

    override fun getPageName(): String {
        return getString(R.string.auto_renew_manager)
    }

    /**
     * Account id seen at creation or at the last pause, compared in onResume to detect an account
     * switch.
     */
    private lateinit var currentRid: String

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        view = inflater.inflate(R.layout.fragment_elvetix_manager, null)
        // Reports the page-open event under the page's title.
        BiReport.create()
            .putKey("da_activity", getPageName())
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        // Records the account id before the first build, so the first onResume sees no change and
        // does not rebuild again.
        currentRid = AccountCache.getInstance().getRid(context)
        // initViews must come before updateData, since updateData and refreshUserInfo both read
        // the views it binds.
        initViews()
        updateData()
        return view
    }

    override fun onPause() {
        super.onPause()
        currentRid = AccountCache.getInstance().getRid(context)
    }

    override fun onResume() {
        super.onResume()
        // Only a different account id triggers a rebuild; an account switched on another screen
        // changes the id, while a plain return keeps the current content. The header and the offer
        // view are refreshed on every resume.
        val newRid = AccountCache.getInstance().getRid(context)
        if (!TextUtils.equals(currentRid, newRid)) {
            updateData()
        }
        refreshUserInfo()
        // Runs only once the offer branch has built a view at some point.
        renewItemView?.let { PU.refreshElveTixView(context, payCallback, it) }
    }

    private fun initViews() {
        // Prepared here so onServiceClick can open it later.
        CustomerServiceHelper.init(context)
        view.findViewById<ImageView>(R.id.contact_customer_service).setOnClickListener {
            onServiceClick(it)
        }
        
        // Back button
        view.findViewById<View>(R.id.pay_nav_back).setOnClickListener {
            onBackClick(it)
        }

        headPortrait = view.findViewById(R.id.icon_pay_main)
        memberName = view.findViewById(R.id.user_name)
        // The whole member row opens either the profile or the login screen, depending on login
        // state; see onMemberClick.
        view.findViewById<View>(R.id.ll_member).apply {
            setOnClickListener {
                onMemberClick(this)
            }
        }
        mTvNoAdTime = view.findViewById(R.id.tv_no_ad_time)
        tvTime = view.findViewById(R.id.tv_time)

        val vipRightRecycler = view.findViewById<RecyclerView>(R.id.vip_right_recycler)
        // Four rights, matching the quarter-screen item width set in VipRightsAdapter.
        val rightBeans = mutableListOf<VipRightBean>()
        rightBeans.add(VipRightBean(R.drawable.vip_right_unlimited_multi, context.getString(R.string.app_multi)))
        rightBeans.add(VipRightBean(R.drawable.vip_right_no_ad, context.getString(R.string.remove_ad)))
        rightBeans.add(VipRightBean(R.drawable.vip_right_app_lock, context.getString(R.string.lock_manager_name)))
        rightBeans.add(VipRightBean(R.drawable.vip_right_customer_service, context.getString(R.string.pay_page_title8)))
        val vipRightsAdapter = VipRightsAdapter(rightBeans, this, context)
        vipRightRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        vipRightRecycler.setHasFixedSize(true)
        vipRightRecycler.adapter = vipRightsAdapter
    }

    /**
     * Builds a new active-renewal detail view on each call. Its fourth description text is the
     * cancel link, which passes itself to onCancelRenewClick so its text can go into the click
     * report.
     */
    private fun createRenewDetailView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_cycle_auto_renew_detail_2, null)
        view.findViewById<TextView>(R.id.renew_item_desc_4).apply {
            setOnClickListener {
                onCancelRenewClick(this, it)
            }
        }
        return view
    }

    private fun refreshUserInfo() {
        // Logged-in users get the stored avatar and a display name; others get the logged-out
        // icon, a login prompt and the pay_adv text in the time line.
        if (SpUserStore.getInstance().isLoggedIn(context)) {
            val userInfo = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE)
            // The avatar file is named usericon plus the account id, inside the user directory. It
            // is decoded at up to 400 by 400 and cropped to a 400-by-400 square from the top-left
            // corner; when no bitmap comes back, the default login icon is used.
            val bitmap =
                AvatarUtils.decodeBitmap("${AvatarUtils.getUserDir(context)}usericon${AccountCache.getInstance().getRid(context)}", 400, 400)
            if (bitmap != null) {
                headPortrait.setImageBitmap(
                    AvatarUtils.cropBitmap(
                        bitmap,
                        400,
                        400,
                        0,
                        0
                    )
                )
            } else {
                headPortrait.setImageResource(R.drawable.icon_login)
            }
            val nickname = SpUserStore.getInstance()
                .getString(userInfo, CommonData.USER_NICKNAME)
            // Name order: nickname first, then the masked phone number, then a generic logged-in
            // label when both are empty.
            if (TextUtils.isEmpty(nickname)) {
                val username = SpUserStore.getInstance()
                    .getString(userInfo, CommonData.USER_PHONENUMBER)
                if (TextUtils.isEmpty(username)) {
                    memberName.setText(
                        ResourceHelper.getString(
                            context,
                            R.string.has_login
                        )
                    )
                } else {
                    // Masks the middle of the number: for an 11-character value such as
                    // 12345678901, characters 0 to 2 and those from index 7 on are kept, giving
                    // 123****8901.
                    val str1 = username!!.substring(0, 3)
                    val str2 = username.substring(7)
                    memberName.setText("$str1****$str2")
                }
            } else {
                memberName.setText(nickname)
            }
        } else {
            headPortrait.setImageResource(R.drawable.icon_unlogin)
            memberName.setText(R.string.login_now)

            tvTime.setText(R.string.pay_adv)
        }
        // Runs for both logged-in and logged-out users after the branches above, and VipTimeUtil
        // receives the time lines and the name view in either case.
        val memberType: Int = SpUserStore.getInstance().getMemberType(context)
        // The store keeps the end times in milliseconds, 0 for none; the time line reads "" as none.
        val expireTime: String = VipInfoStore.getVipExpireTime(context).let { if (it > 0) it.toString() else "" }
        val cycleExpireTime: String = VipInfoStore.getNoAdExpireTime(context).let { if (it > 0) it.toString() else "" }
        VipTimeUtil.showVipTimeInActivity(context as Activity, memberType, expireTime, cycleExpireTime,
            tvTime, mTvNoAdTime, memberName)
    }

    fun updateData() {
        // This one flag drives the title, the content and whether the pay button shows.
        val withinCycle = PU.isWithinCyclePayment(context)
        val contentTitle = view.findViewById<TextView>(R.id.content_title)
        if (withinCycle) {
            contentTitle.setText(R.string.cycle_renew_already_title)
        } else {
            contentTitle.setText(R.string.cycle_renew_recommend_title)
        }
        LogUtil.log("ElveTixManagerActivity", "updateData: withinCyclePayment: $withinCycle")
        val itemRoot = view.findViewById<LinearLayout>(R.id.item_root)
        // Clearing first lets updateData run again, on resume or after a cancellation, without
        // stacking a second item.
        itemRoot.removeAllViews()
        if (withinCycle) {
            val renewDetailView = createRenewDetailView()
            itemRoot.addView(renewDetailView)

            // The detail view is shown right away; the amount and date are filled in when the
            // request answers, see RenewInfoCallback.
            HttpClient.getInstance().request(CommonData.CYCLE_RENEW_MANAGER_URL, "",
                RenewInfoCallback(renewDetailView))
        } else {
            // The true argument is passed through to PU unchanged.
            renewItemView = PU.createElveTixView(context, payCallback,true)
            renewItemView?.let {
                itemRoot.addView(it)
            }
        }

        val tvPay = view.findViewById<TextView>(R.id.tv_sure_for_pay)
        // Paying is offered only when no cycle payment is active.
        tvPay.visibility = if (withinCycle) View.GONE else View.VISIBLE
        tvPay.setOnClickListener {
            onPayClick(tvPay, it)
        }
    }

    private fun onBackClick(view: View) {
        (context as Activity).finish()
    }

    private fun onServiceClick(view: View) {
        // Reports the tap on the top-right service icon before opening customer service.
        val biReport = BiReport.create()
        biReport.clickView(getPageName(),
            "${getPageName()}-顶部右上角-联系客服icon")
        CustomerServiceHelper.open(context)
    }

    private fun onMemberClick(view: View) {
        // Without a network, neither the profile nor the login screen opens; only a toast is
        // shown.
        if (!PhoneInfoUser.isNetworkAvailable(view.context)) {
            ToastHelper.showToastText(
                view.context,
                ResourceHelper.getString(view.context, R.string.umcsdk_network_error)
            )

            return
        }
        // Logged-in users go to their profile and others to the login host. Both open with a
        // slide-left animation, after a click report naming the tapped element.
        if (SpUserStore.getInstance().isLoggedIn(view.context)) {
            val biReport = BiReport.create()
            biReport.clickView(getPageName(),
                "${getPageName()}-顶部个人信息")
            val intent = Intent(view.context, UserInfoActivity::class.java)
            view.context.startActivity(intent)
            (view.context as Activity).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
        } else {
            val biReport = BiReport.create()
            biReport.clickView(getPageName(),
                "${getPageName()}-立即登录")
            view.context.startActivity(Intent(view.context, LoginHost::class.java))
            (view.context as Activity).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out)
        }
    }

    /**
     * Asks for confirmation before cancelling. The answer is handled by CancelRenewDialogListener,
     * which holds this fragment so it can rebuild the screen afterwards.
     */
    private fun onCancelRenewClick(tvCancelRenew: TextView, view: View) {
        val biReport = BiReport.create()
        biReport.clickView(
            getPageName(),
            "${getPageName()}-${tvCancelRenew.text}"
        )
        VipRightsDialogUtil.Builder()
            .setTitle(getString(R.string.cancel_auto_renew_dialog))
            .setLeftText(getString(R.string.confirm_close))
            .setRightText(getString(R.string.continue_auto_renew))
            .setLeftHidden(false)
            .setCallback(CancelRenewDialogListener(this, tvCancelRenew))
            .show(tvCancelRenew.context, false)
        // Reported right after show, as an exposure of the confirmation dialog.
        BiReport.create().putKey("da_activity", getPageName())
            .putKey(
                "da_dialog",
                "${getPageName()}-取消连续包月续费二次确认弹窗"
            ).apply("da_dialog_exposure")
    }

    /**
     * Opens the pay page with a check_order extra; the tapped button's text goes into the click
     * report.
     */
    private fun onPayClick(tvPay: TextView, it: View) {
        val biReport = BiReport.create()
        biReport.clickView(getPageName(),
            "${getPageName()}-${(tvPay as TextView).text}")
        var intent: Intent
        intent = Intent(tvPay.context, PayMoreCountsActivity::class.java)
        intent.putExtra("check_order", "107")
        startActivity(intent)
    }

    /**
     * Fills the amount and date of an active renewal into the detail view it was built with, which
     * belongs to a single updateData call.
     */
    class RenewInfoCallback(private val rootView: View) : HttpClient.HttpCallback {
        override fun onSuccess(info: String) {
            LogUtil.log("ElveTixManagerActivity", "onSuccess: $info")
            try {
                val gson = Gson()
                // The body is read as an ApiResponse wrapping a raw JSON object, so data of any
                // shape parses before the code check.
                val response: ApiResponse<JsonObject> = gson.fromJson(info, object : TypeToken<ApiResponse<JsonObject>>() {}.type)
                LogUtil.log("ElveTixManagerActivity", "onSuccess: $response")
                // Only code 1 with non-null data updates the view; other codes leave the texts as
                // they were. optString gives an empty string for a missing key.
                if (response.code == 1 && response.data != null) {
                    val jsonObject = JSONObject(response.data.toString())
                    rootView.findViewById<TextView>(R.id.renew_item_desc).text = jsonObject.optString("renew_amount")
                    rootView.findViewById<TextView>(R.id.renew_item_desc_2).text = jsonObject.optString("renew_date")
                }
            } catch (e: Exception) {
                // Parse failures, Errors included, are printed and otherwise ignored, leaving the
                // view unchanged.
                e.printStackTrace()
            } catch (e: Error) {
                e.printStackTrace()
            }
        }

        /**
         * Failures are only logged; the detail view keeps its layout texts.
         */
        override fun onFailed(info: String?) {
            LogUtil.log("ElveTixManagerActivity", "onFailed: $info")
        }
    }

    /**
     * Handles the cancel-confirmation dialog. Only onPreview starts the cancellation; onConfirm
     * just reports the click with the type it receives, and onDismiss does nothing.
     */
    class CancelRenewDialogListener(private val fragment: ElveTixManagerFragment, private val view: TextView) : VipRightsDialogUtil.Callback2 {
        override fun onPreview(type: String?) {
            BiReport.create().putKey("da_activity", fragment.getPageName())
                .putKey(
                    "da_dialog",
                    "${fragment.getPageName()}-取消连续包月续费二次确认弹窗"
                )
                .putKey(
                    "da_view",
                    "${fragment.getPageName()}-取消连续包月续费二次确认弹窗-${type}"
                ).apply("da_click")

            // The loading dialog is dismissed in CancelRenewCallback once the request finishes,
            // whatever its outcome.
            LoadingDialog.getInstance().show(view.context)
            LoadingDialog.getInstance().showMessage(R.string.process_ongoing)

            // The response goes to CancelRenewCallback together with the same fragment, so a
            // success can rebuild its content.
            HttpClient.getInstance().request(CommonData.CYCLE_RENEW_CANCEL_URL,
                "", CancelRenewCallback(view, fragment))
        }

        override fun onConfirm(type: String?) {
            BiReport.create().putKey("da_activity", fragment.getPageName())
                .putKey(
                    "da_dialog",
                    "${fragment.getPageName()}-取消连续包月续费二次确认弹窗"
                )
                .putKey(
                    "da_view",
                    "${fragment.getPageName()}-取消连续包月续费二次确认弹窗-${type}"
                ).apply("da_click")
        }

        override fun onDismiss() {
        }

        /**
         * Finishes a cancellation request and closes the loading dialog opened in onPreview on
         * every path: through finally on success, and directly on failure.
         */
        class CancelRenewCallback(private val tvCancelRenew: TextView, private val fragment: ElveTixManagerFragment) : HttpClient.HttpCallback {
            override fun onSuccess(info: String) {
                LogUtil.log("ElveTixManagerActivity", "agreementunsign onSuccess: $info")
                try {
                    val jSONObject = JSONObject(info)
                    val code = jSONObject.optInt("code")
                    LogUtil.log("ElveTixManagerActivity", "onSuccess: code=$code")
                    // On code 1, the stored cycle_payment_status in USERINFO is set to 0, the
                    // content is rebuilt and CycleStatusCache is cleared; any other code changes
                    // nothing.
                    if (code == 1) {
                        SpM.putInt(tvCancelRenew.context, "USERINFO", "cycle_payment_status", 0)
                        fragment.updateData()
                        CycleStatusCache.clear(tvCancelRenew.context)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } catch (e: Error) {
                    e.printStackTrace()
                } finally {
                    LoadingDialog.getInstance().dismiss()
                }
            }

            override fun onFailed(info: String?) {
                LogUtil.log("ElveTixManagerActivity", "agreementunsign onFailed: $info")
                LoadingDialog.getInstance().dismiss()
            }
        }
    }

    /**
     * Binds VipRightBean entries into item_new_vip_rights cells for the horizontal rights row.
     */
    class VipRightsAdapter(
        dataList: MutableList<VipRightBean>, 
        private val fragment: ElveTixManagerFragment,
        context: Context
    ) : BaseRecyclerAdapter<VipRightBean>(
        context,
        R.layout.item_new_vip_rights, dataList
    ) {
        override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
            // Without a list there is nothing to bind, so the cell stays as inflated.
            if (mDatas == null) {
                return
            }
            // Each cell takes a quarter of the screen width, so the four rights fill one row; on a
            // 1080-pixel-wide screen each cell is 270 pixels.
            val itemWidth = DensityUtil.getScreenWidth(mContext) / 4
            holder.itemView.layoutParams.width = itemWidth
            LogUtil.log("ElveTixManagerActivity", "onBindViewHolder: $itemWidth, $position")
            val entity = mDatas[position]
            val imgView = holder.getView(R.id.item_img) as ImageView
            val describe = holder.getView(R.id.item_describe) as TextView
            imgView.setImageResource(entity.drawableRes)
            // The text colour is read through the fragment's stored context, so binding needs the
            // fragment to have been attached.
            describe.setTextColor(fragment.context.resources.getColor(com.kwad.sdk.R.color.color_333333))
            describe.text = entity.vipRight
        }
    }
}
