package com.android.app.content.avds;

/**
 * 并行广告展示回调：关闭和各种广告事件
 */
public abstract class AvdParallelCallBack extends AvdSplashCallBackImp {
}
