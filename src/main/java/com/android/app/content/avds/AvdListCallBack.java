package com.android.app.content.avds;

/**
 * 信息流列表广告回调
 */
public interface AvdListCallBack extends AvdCallBack {
}
