/*
 * Shows the auto-renew management screen: a user header, a horizontal strip of four VIP rights,
 * and a renewal section whose content depends on PU.isWithinCyclePayment. When the user is
 * subscribed, updateRenewData shows a detail view whose amount and date come from a server
 * request, with a cancel action behind a confirm dialog. Otherwise it shows a renew banner from PU
 * and a purchase button. onAttach must run first because every later step reads the stored
 * context, and initView must bind the header views before updateUserInfo writes to them.
 * currentRid, saved in onCreateView and onPause, lets onResume rebuild the renewal section only
 * when the account id has changed.
 */
package com.android.app.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import vip.PayConfig
import vip.VipRight

import com.example.bytedancebi.BiReport
import com.mibelor.dualaid.R
import com.mibelor.dualaid.platform.PU
import com.mibelor.dualaid.core.CustomerService
import com.mibelor.dualaid.core.IconMerger
import com.mibelor.dualaid.core.LoginActivity
import com.mibelor.dualaid.core.NetworkRequest
import com.mibelor.dualaid.core.PaymentStatusHelper
import com.mibelor.dualaid.core.PersonalInfoActivity
import com.mibelor.dualaid.core.PayCallback
import com.mibelor.dualaid.core.ProgressHelper
import com.mibelor.dualaid.core.ToastUtil
import com.mibelor.dualaid.core.UserPrefs
import com.mibelor.dualaid.core.VipStatusHelper
import com.mibelor.dualaid.core.widget.BaseListAdapter
import com.mibelor.dualaid.core.widget.ConfirmDialog
import com.mibelor.dualaid.core.widget.ImageUtil
import com.mibelor.dualaid.core.widget.ItemViewHolder
import com.mibelor.dualaid.core.widget.VipRightsActivity
import com.galtenor.kxqp.info.PhoneInfoUser
import com.galtenor.kxqp.model.ResponseWrapper
import com.galtenor.kxqp.util.CommonData
import com.galtenor.kxqp.util.ResUtil
import com.mibelor.dualaid.util.log.LogUtil
import com.mibelor.dualaid.common.SpM

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

import com.example.bytedancebi.PageNameProvider

/**
 * Implements PageNameProvider so the analytics reporter can read this screen's name; the same name
 * prefixes every click and dialog key logged here.
 */
class ElveTixManagerFragment : Fragment(), PageNameProvider {
    /**
     * Root of the inflated layout. updateRenewData looks up its children on every call, so it must
     * only run after onCreateView has assigned this field.
     */
    private lateinit var view: View
    private lateinit var memberName: TextView
    private lateinit var tvTime: TextView
    private lateinit var mTvNoAdTime: TextView
    /**
     * Stays null until the not-subscribed branch runs, and PU.createRenewView can itself return
     * null, so both addView and onResume check it before use.
     */
    private var elveTixBanner: View? = null
    private lateinit var headPortrait: ImageView
    /**
     * Assigned in onAttach and used in place of Fragment.getContext(); because it is lateinit, any
     * read before onAttach throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    companion object {
        /**
         * Held on the companion, so every instance of this fragment shares one value. It is handed
         * to PU.createRenewView when the banner is built and again to PU.bindPayCallback on
         * resume, and it may be null.
         */
        var payCallback: PayCallback? = null
    }

    /**
     * Resolved from a string resource, so the analytics keys built from it follow the device
     * language.
     */
    override fun getPageName(): String {
        return this.getString(R.string.auto_renew_manager)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    /**
     * Account id seen the last time the screen was visible. onResume compares it with the current
     * id to decide whether the renewal section is stale.
     */
    private lateinit var currentRid: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the root's layout params from XML are not resolved against
        // the container.
        view = inflater.inflate(R.layout.fragment_elvetix_manager, null)

        // Logs one creation event each time the view is built, not each time the screen is shown.
        BiReport
            .getInstance()
            .putKey("da_activity", getPageName())
            .putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        // Taken before the first updateRenewData, so an onResume straight after creation sees the
        // same id and does not rebuild again.
        currentRid = UserPrefs.getInstance().getRid(context)
        initView()

        updateRenewData()
        return view
    }

    override fun onPause() {
        super.onPause()
        // Refreshed on pause so that a login or logout done in another activity is detected.
        // Example: the id is "A" at pause, the user logs in as "B", and onResume sees B ≠ A and
        // calls updateRenewData.
        currentRid = UserPrefs.getInstance().getRid(context)
    }

    override fun onResume() {
        super.onResume()
        // TextUtils.equals counts two nulls as equal, so a logged-out user staying logged out does
        // not trigger a rebuild.
        if (!TextUtils.equals(currentRid, UserPrefs.getInstance().getRid(context))) {
            updateRenewData()
        }
        // Runs on every resume whatever the id comparison gives, so the avatar, name and VIP times
        // are re-read from prefs each time.
        updateUserInfo()
        // elveTixBanner is set only when updateRenewData took the not-subscribed branch; after a
        // switch to subscribed it still holds the old view, so this rebinding can target a view no
        // longer attached.
        if (elveTixBanner != null) {
            PU.bindPayCallback(context, payCallback, elveTixBanner)
        }
    }

    /**
     * Shows a non-cancelable confirm dialog. Its left button confirms the cancellation and posts
     * to the cancel URL; its right button only logs the choice.
     */
    private fun onRenewCancelClick(textView: TextView, view: View) {
        BiReport.getInstance().clickView(getPageName(), getPageName() + "-" + textView.text)
        ConfirmDialog.Builder()
            .setTitle(getString(R.string.cancel_auto_renew_dialog))
            .setLeftButton(getString(R.string.confirm_close))
            .setRightButton(getString(R.string.continue_auto_renew))
            .setCancelable(false)
            .setButtonListener(object : ConfirmDialog.ButtonListener {
                override fun onLeftClick(leftStr: String?) {
                    // Both buttons log a click whose view key is the fixed dialog label plus the
                    // text of the pressed button.
                    BiReport.getInstance().putKey("da_activity", getPageName())
                        .putKey(
                            "da_dialog",
                            getPageName() + "-取消连续包月续费二次确认弹窗",
                        )
                        .putKey(
                            "da_view",
                            getPageName() + "-取消连续包月续费二次确认弹窗" + "-" + leftStr,
                        )
                        .apply("da_click")

                    // The progress dialog is opened before the request and is dismissed only
                    // inside the code == 1 branch below.
                    ProgressHelper.getInstance().show(textView.context)
                    ProgressHelper.getInstance().setMessage(R.string.process_ongoing)
                    // Posts an empty body.
                    NetworkRequest.getInstance().post(
                        CommonData.CYCLE_RENEW_CANCEL_URL,
                        "",
                        object : NetworkRequest.RequestCallback {
                            override fun onSuccess(response: String) {
                                LogUtil.log("ElveTixManagerActivity", "agreementunsign onSuccess: $response")
                                try {
                                    val result = JSONObject(response)
                                    val code = result.optInt("code")
                                    Log.d("ElveTixManagerActivity", "onSuccess: code=$code")
                                    // On code 1 the USERINFO pref cycle_payment_status is set to 0
                                    // first. updateRenewData then rebuilds the section, and
                                    // PaymentStatusHelper refreshes the stored status.
                                    if (code == 1) {
                                        SpM.putInt(
                                            textView.context,
                                            "USERINFO",
                                            "cycle_payment_status",
                                            0
                                        )
                                        updateRenewData()
                                        PaymentStatusHelper.refreshStatus(textView.context)
                                        ProgressHelper.getInstance().dismiss()
                                    }
                                } catch (e: Exception) {
                                    // Catching both Exception and Error means malformed JSON only
                                    // prints a stack trace and leaves the screen unchanged.
                                    e.printStackTrace()
                                } catch (e: Error) {
                                    e.printStackTrace()
                                }
                            }

                            override fun onFailed(info: String?) {
                                // A failed request is only logged.
                                Log.d("ElveTixManagerActivity", "agreementunsign onFailed: $info")
                            }
                        })
                }

                override fun onRightClick(rightStr: String?) {
                    BiReport.getInstance().putKey("da_activity", getPageName())
                        .putKey(
                            "da_dialog",
                            getPageName() + "-取消连续包月续费二次确认弹窗",
                        )
                        .putKey(
                            "da_view",
                            getPageName() + "-取消连续包月续费二次确认弹窗" + "-" + rightStr,
                        )
                        .apply("da_click")
                }

                override fun onDismiss() {
                }
            })
            .show(textView.context, false)
        // Exposure is logged right after show is called, so it is reported on each tap of the
        // cancel item.
        BiReport
            .getInstance()
            .putKey("da_activity", getPageName())
            .putKey("da_dialog", getPageName() + "-取消连续包月续费二次确认弹窗")
            .apply("da_dialog_exposure")
    }

    private fun onContactServiceClick(view: View) {
        BiReport.getInstance().clickView(getPageName(), getPageName() + "-顶部右上角-联系客服icon")
        CustomerService.openService(context)
    }

    /**
     * Casts the attach context to Activity and finishes the whole host activity, not just this
     * fragment.
     */
    private fun onBackClick(view: View) {
        (context as Activity).finish()
    }

    private fun onMemberClick(view: View, textView: View) {
        // Checks for a network connection before choosing a destination; with no connection it
        // shows a toast and opens nothing.
        if (!PhoneInfoUser.isNetworkAvailable(view.context)) {
            ToastUtil.show(view.context, ResUtil.getString(view.context, R.string.umcsdk_network_error))
            return
        }
        val intent: Intent
        // A logged-in user goes to PersonalInfoActivity and anyone else goes to LoginActivity,
        // each with its own analytics key.
        if (UserPrefs.getInstance().isLoggedIn(view.context)) {
            BiReport.getInstance().clickView(getPageName(), getPageName() + "-顶部个人信息")

            intent = Intent(view.context, PersonalInfoActivity::class.java)
        } else {
            BiReport.getInstance().clickView(getPageName(), getPageName() + "-立即登录")

            intent = Intent(view.context, LoginActivity::class.java)
        }
        // overridePendingTransition must follow startActivity for the slide animation to apply to
        // this launch.
        view.context.startActivity(intent)
        (view.context as Activity).overridePendingTransition(
            R.anim.slide_left_in,
            R.anim.slide_left_out
        )
    }

    /**
     * Logs a click keyed by the button's text, then opens VipRightsActivity with a fixed
     * check_order extra.
     */
    private fun onSureForPayClick(view: TextView, view1: View) {
        BiReport.getInstance().clickView(getPageName(), getPageName() + "-" + view.text)

        val intent = Intent(view.context, VipRightsActivity::class.java)
        intent.putExtra("check_order", "107")
        // Launched through the fragment's startActivity rather than the view's context.
        startActivity(intent)
    }

    /**
     * Inflates the subscribed-state detail layout and wires only renew_item_desc_4 as the cancel
     * trigger. The amount and date fields stay as inflated until updateRenewData's request fills
     * them.
     */
    private fun inflateRenewDetail(): View {
        val inflate = LayoutInflater
            .from(context)
            .inflate(R.layout.layout_cycle_auto_renew_detail_2, null) as View
        val renewItem = inflate.findViewById<TextView>(R.id.renew_item_desc_4)
        renewItem.setOnClickListener {
            onRenewCancelClick(renewItem, it)
        }
        return inflate
    }

    private fun initView() {
        // Initializes CustomerService before the contact icon's listener can call openService.
        CustomerService.init(context)
        view.findViewById<ImageView>(R.id.contact_customer_service).setOnClickListener {
            onContactServiceClick(it)
        }
        view.findViewById<View>(R.id.pay_nav_back).setOnClickListener {
            onBackClick(it)
        }
        headPortrait = view.findViewById(R.id.icon_pay_main)
        memberName = view.findViewById(R.id.user_name)
        val memberLayout = view.findViewById<View>(R.id.ll_member)
        memberLayout.setOnClickListener {
            onMemberClick(memberLayout, it)
        }
        mTvNoAdTime = view.findViewById(R.id.tv_no_ad_time)
        tvTime = view.findViewById(com.leyou.sdk.ads.R.id.tv_time)
        // Filled with four fixed VipRight entries built from local drawables and strings, with no
        // network data.
        val climbTowerRecycler = view.findViewById<RecyclerView>(R.id.vip_right_recycler)
        val list: MutableList<VipRight> = mutableListOf()
        list.add(
            VipRight(
                R.drawable.vip_right_unlimited_multi,
                context.getString(R.string.app_multi)
            )
        )
        list.add(
            VipRight(
                R.drawable.vip_right_no_ad,
                context.getString(R.string.remove_ad)
            )
        )
        list.add(
            VipRight(
                R.drawable.vip_right_app_lock,
                context.getString(R.string.lock_manager_name)
            )
        )
        list.add(
            VipRight(
                R.drawable.vip_right_customer_service,
                context.getString(R.string.pay_page_title8)
            )
        )
        val mVipRightsAdapter = object : BaseListAdapter<VipRight>(
            context,
            R.layout.item_new_vip_rights,
            list
        ) {
            override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
                mDatas?.let {
                    // four items share the screen width
                    val itemWidth = IconMerger.getScreenWidth(mContext) / 4
                    holder.itemView.layoutParams.width = itemWidth
                    Log.d(
                        "ElveTixManagerActivity",
                        "onBindViewHolder: $itemWidth, $position"
                    )
                    // mDatas was null-checked just above, and each element is asserted non-null
                    // with !! before it is read.
                    val itemData = it[position]!!
                    val img = holder.getView(R.id.item_img) as ImageView
                    val des = holder.getView(R.id.item_describe) as TextView
                    img.setImageResource(itemData.iconRes)
                    des.setTextColor(this@ElveTixManagerFragment.context.resources.getColor(com.kwad.sdk.R.color.color_333333))
                    des.text = itemData.title
                }
            }
        }
        // Horizontal with fixed size. Together with the quarter-screen item width, this shows all
        // four rights across one screen width.
        climbTowerRecycler.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        climbTowerRecycler.setHasFixedSize(true)
        climbTowerRecycler.adapter = mVipRightsAdapter
    }

    /**
     * Reads login state and USERINFO prefs to fill the header. VipInfo is bound afterwards in both
     * the logged-in and logged-out branches.
     */
    private fun updateUserInfo() {
        val manager = UserPrefs.getInstance()
        if (manager.isLoggedIn(context)) {
            val pre = context.getSharedPreferences(
                "USERINFO",
                Context.MODE_PRIVATE
            )
            // The avatar file path is the icon directory plus "usericon" plus the rid, so each
            // account has its own file. It is loaded and cropped at 400×400, and the login icon is
            // shown when no file loads.
            val bitmap = ImageUtil.loadBitmap(
                ImageUtil.getIconDir(context)
                        + "usericon"
                        + UserPrefs.getInstance().getRid(context),
                400,
                400
            )
            if (bitmap != null) {
                headPortrait.setImageBitmap(ImageUtil.cropBitmap(bitmap, 400, 400, 0, 0))
            } else {
                headPortrait.setImageResource(R.drawable.icon_login)
            }
            // Name precedence is nickname, then masked phone number, then a generic logged-in
            // string. Example: "13812345678" gives "138" + "****" + "5678" = "138****5678".
            val userNick = UserPrefs.getInstance().getString(pre, CommonData.USER_NICKNAME)

            if (TextUtils.isEmpty(userNick)) {
                val phoneNum = UserPrefs.getInstance().getString(pre, CommonData.USER_PHONENUMBER)

                if (TextUtils.isEmpty(phoneNum)) {
                    memberName.text = ResUtil.getString(context, R.string.has_login)
                } else {
                    // mask the middle digits of the phone number
                    val numberA = phoneNum.substring(0, 3)
                    val numberB = phoneNum.substring(7)
                    val number = "$numberA****$numberB"
                    memberName.text = number
                }
            } else {
                memberName.text = userNick
            }
        } else {
            headPortrait.setImageResource(R.drawable.icon_unlogin)
            memberName.setText(R.string.login_now)
            // tvTime is reset to the promo text only when logged out; bindVipInfo below then
            // receives it along with the other two text views.
            tvTime.setText(R.string.pay_adv)
        }
        // Receives the VIP level, both end times and the header text views, all read from local
        // helpers on every call.
        PayConfig.instance.bindVipInfo(
            context as Activity,
            UserPrefs.getInstance().getVipLevel(context),
            VipStatusHelper.getVipEndTime(context),
            VipStatusHelper.getNoAdVipEndTime(context),
            tvTime,
            mTvNoAdTime,
            memberName
        )
    }


    private fun updateRenewData() {
        // One value decides the title, the section content and the visibility of the purchase
        // button, so all three stay consistent within a call.
        val withinPayment = PU.isWithinCyclePayment(context)
        val contentTitle = view.findViewById<TextView>(R.id.content_title)
        if (withinPayment) {
            contentTitle.setText(R.string.cycle_renew_already_title)
        } else {
            contentTitle.setText(R.string.cycle_renew_recommend_title)
        }
        Log.d("ElveTixManagerActivity", "updateData: withinCyclePayment: $withinPayment")

        val itemRoot = view.findViewById<LinearLayout>(R.id.item_root)
        // Clears the previous content first, so repeated calls from resume or cancel replace the
        // section rather than stacking views.
        itemRoot.removeAllViews()
        if (withinPayment) {
            val renewView = inflateRenewDetail()

            itemRoot.addView(renewView)
            // The response is applied to the renewView captured here, which updateRenewData
            // inserted before the request was sent.
            NetworkRequest.getInstance().post(
                CommonData.CYCLE_RENEW_MANAGER_URL,
                "",
                object : NetworkRequest.RequestCallback {
                    override fun onSuccess(response: String) {
                        Log.d("ElveTixManagerActivity", "onSuccess: $response")
                        val renewItem2 = renewView.findViewById<TextView>(R.id.renew_item_desc)
                        val renewItem3 = renewView.findViewById<TextView>(R.id.renew_item_desc_2)
                        try {
                            // Parsed with Gson into a wrapper, and the data is then re-parsed with
                            // org.json. optString yields "" for a missing key, so an absent field
                            // blanks its text view.
                            val wrapForm: ResponseWrapper<JsonObject?> =
                                Gson().fromJson<ResponseWrapper<JsonObject?>?>(
                                    response,
                                    object : TypeToken<ResponseWrapper<JsonObject?>?>() {
                                    }.type
                                )

                            Log.d("ElveTixManagerActivity", "onSuccess: $wrapForm")
                            // Requires both code 1 and non-null data; any other response leaves
                            // the inflated defaults in place.
                            if (wrapForm.code == 1 && wrapForm.data != null) {
                                val json = JSONObject(wrapForm.data.toString())
                                renewItem2.text = json.optString("renew_amount")
                                renewItem3.text = json.optString("renew_date")
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } catch (e: Error) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailed(info: String?) {
                        Log.d("ElveTixManagerActivity", "onFailed: $info")
                    }

                })
        } else {
            // payCallback is read at the moment the banner is built, and onResume rebinds it
            // later.
            elveTixBanner = PU.createRenewView(context, payCallback, true)
            if (elveTixBanner != null) itemRoot.addView(elveTixBanner)
        }
        val sureForPay = view.findViewById<TextView>(R.id.tv_sure_for_pay)
        // Shown only when not subscribed. The listener is reassigned on each call, replacing the
        // one set by the previous call.
        sureForPay.visibility = if (withinPayment) View.GONE else View.VISIBLE
        sureForPay.setOnClickListener {
            onSureForPayClick(sureForPay, it)
        }
    }
}
