package com.mibelor.dualaid.interstitial;

import android.view.View;

/**
 * 视图点击监听
 */
public interface ViewClickListener extends View.OnClickListener {
}
