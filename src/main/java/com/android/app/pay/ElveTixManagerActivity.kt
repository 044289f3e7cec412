/*
 * Shows the fragment that AppProxy returns inside rl_container, replacing any current one; if
 * getFragment returns null, the container stays empty.
 */
package com.android.app.pay

import android.os.Bundle
import com.mibelor.dualaid.R
import com.mibelor.dualaid.interstitial.AppProxy
import com.mibelor.dualaid.shortcut.StatusBarActivity

class ElveTixManagerActivity : StatusBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cycle_pay_manager)
        AppProxy().getFragment()?.let {
            supportFragmentManager.beginTransaction()
                .replace(R.id.rl_container, it)
                .commitAllowingStateLoss()
        }
    }
}
