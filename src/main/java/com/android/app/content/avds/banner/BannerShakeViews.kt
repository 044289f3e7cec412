/*
 * Looks up the shake-interaction views of a banner once, at construction, and exposes them as
 * nullable properties that only this class can set. MJBManager flags checked in init decide which
 * views come from the passed root view and which from the activity's whole window. If a lookup
 * throws, the exception is printed and the properties not yet assigned stay null.
 */
package com.android.app.content.avds.banner

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.mibelor.dualaid.R
import com.mibelor.dualaid.ui.MJBManager

internal class BannerShakeViews(activity: Activity, rootView: View) {
  var shakeContainer: RelativeLayout? = null
    private set
  var shakeImage: ImageView? = null
    private set
  var shakeTip: TextView? = null
    private set
  var smallImage: ImageView? = null
    private set
  var adButton: TextView? = null
    private set
  var littleContent: View? = null
    private set

  init {
    try {
      shakeContainer = activity.findViewById(R.id.banner_shake)
      shakeImage = activity.findViewById(R.id.banner_img_shake)
      shakeTip = activity.findViewById(com.qq.e.R.id.shake_tip)
      // When any of these three flags holds, the small image, button and content view are searched
      // only inside rootView's subtree rather than the activity's window.
      if (MJBManager.f() || MJBManager.a() || MJBManager.g()) {
        smallImage = rootView.findViewById(R.id.img_small_shake)
        adButton = rootView.findViewById(com.qq.e.R.id.adv_but_bottom)
        littleContent = rootView.findViewById(R.id.rl_little_content)
      } else {
        smallImage = activity.findViewById(R.id.img_small_shake)
        // Otherwise only the button may come from rootView; when it comes from the activity it
        // uses a different id, adv_but.
        adButton = if (MJBManager.d()) {
          rootView.findViewById(com.qq.e.R.id.adv_but_bottom)
        } else {
          activity.findViewById(com.qq.e.R.id.adv_but)
        }
        littleContent = activity.findViewById(R.id.rl_little_content)
      }
    } catch (e: Exception) {
      // An exception stops the remaining lookups, while properties assigned before it keep their
      // values.
      e.printStackTrace()
    }
  }
}
