/*
 * Runs one group of ParallelAdBean entries as a queue, requesting them one at a time through
 * AdListCallback. loadAd takes the head bean and passes it to onAdListReady. Each result comes
 * back through updateAdLoadResult, which posts it to a handler on a HandlerThread started by
 * initAdList. On that thread a filled result becomes currentAd and ends the group with
 * onAdListOver and onAdLoadFinish. A failed result leads to the next loadAd, or ends the group
 * when no beans remain. initAdList must run before updateAdLoadResult, and destroy stops the
 * thread and drops the list and callback.
 */
package com.android.app.content.avds.parallel3;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.android.app.content.avds.parallel.AdListCallback;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 仅负责返回该组 pos = 0 的对象
 */
public class AdQueueForParallel<T> {

    private boolean hasDestroy = false;
    /**
     * -1 until initAdList sets it; loadAd reports it to onAdListOver when the list is empty.
     */
    private int arrayIndex = -1;
    private String adTag = null;
    private String tag;
    private int adPosition = -1;
    private ParallelAdBean currentAd = null;

    /**
     * Synchronized because loadAd runs both on the caller's thread and on the handler thread.
     */
    private List<ParallelAdBean> adBeanList = Collections.synchronizedList(new ArrayList<>());

    private AdListCallback mAdListCallback;

    public int getArrayIndex() {
        return arrayIndex;
    }

    public void initAdList(String adTag, int adPosition, int arrayIndex, List<ParallelAdBean> adBeanList) {
        this.adTag = adTag;
        this.adPosition = adPosition;
        this.arrayIndex = arrayIndex;

        if (adBeanList != null && !adBeanList.isEmpty()) {
            // Beans are appended to any already queued, so a second initAdList adds to the list
            // and starts another thread.
            this.adBeanList.addAll(adBeanList);
        }

        Log.d("AdQueueForParallel", "initAdList: adTag = " + adTag + ", adPosition = " + this.adPosition +
                ", arrayIndex = " + arrayIndex + ", " + this.adBeanList.size());

        HandlerThread thread = new HandlerThread("managerThread_" + this.adPosition);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == NOTIFY_LOAD_SUCCESS) {
                    ParallelAdBean adBean = (ParallelAdBean) msg.obj;

                    // Only LOAD_SUCCESS counts as a fill; every other status is treated as a
                    // failure.
                    if (adBean.getStatus() == AdStatus.LOAD_SUCCESS) {
                        currentAd = adBean;
                        logInfo("本组广告结果: 有广告填充: " + adBean);
                        if (mAdListCallback != null) {
                            try {
                                // The group ends with the bean's own array index, then
                                // onAdLoadFinish.
                                mAdListCallback.onAdListOver(String.valueOf(adBean.getArrayIndex()));
                                mAdListCallback.onAdLoadFinish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A failed result with beans left requests the next one, so beans are
                        // tried one after another until one fills.
                        if (!AdQueueForParallel.this.adBeanList.isEmpty()) {
                            loadAd();
                        } else {
                            logError("本组广告结果: 未拉取到广告: ");
                            if (mAdListCallback != null) {
                                try {
                                    mAdListCallback.onAdListOver(String.valueOf(adBean.getArrayIndex()));
                                    mAdListCallback.onAdLoadFinish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    public void setCallback(AdListCallback adListCallback) {
        this.mAdListCallback = adListCallback;
    }

    //发起广告的拉取请求
    public void loadAd() {
        // Each call removes the head bean and then requests it, so every call uses up exactly one
        // bean, even when the request's result comes back before the call returns.
        logInfo("loadAd: hasDestroy = " + hasDestroy);
        if (hasDestroy) {
            return;
        }
        try {
            if (!adBeanList.isEmpty()) {
                ParallelAdBean adBean = adBeanList.get(0);
                if (adBean != null) {
                    logInfo("loadAd: " + adBean);
                    //发起广告拉取
                    if (mAdListCallback != null) {
                        //最顶层对象销毁后，这些操作也要停下来
                        if (!hasDestroy && !adBeanList.isEmpty()) {
                            // hasDestroy is checked again because destroy may have run since the
                            // check at the top of loadAd.
                            adBeanList.remove(0);
                        }
                        List<ParallelAdBean> mutiAdList = new ArrayList<>();
                        mutiAdList.add(adBean);
                        mAdListCallback.onAdListReady(String.valueOf(adBean.getArrayIndex()), adBean.getLevel(), mutiAdList);

                        // After the last bean is handed out, the group is reported over at once.
                        // If that bean then fails, the handler reports onAdListOver again.
                        if (adBeanList.isEmpty()) {
                            mAdListCallback.onAdListOver(String.valueOf(adBean.getArrayIndex()));
                        }
                    }
                }
            } else {
                Log.d("AdQueueForParallel", "loadAd: adBeanList is empty");
                if (mAdListCallback != null) {
                    // With no bean to read an index from, the queue's own arrayIndex is used.
                    mAdListCallback.onAdListOver(String.valueOf(arrayIndex));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Handler handler;
    private static final int NOTIFY_LOAD_SUCCESS = 10000;

    private static final String TAG = "AdQueueForParallel";

    //拉取结果
    public void updateAdLoadResult(ParallelAdBean adBean) {
        logInfo("updateAdLoadResult: " + adBean);
        Message message = handler.obtainMessage(NOTIFY_LOAD_SUCCESS);
        message.obj = adBean;
        // Results are handled one at a time, in arrival order, on the queue's own thread rather
        // than on the caller's.
        handler.sendMessage(message);
    }

    public void logInfo(String info) {
        if (LogUtil.DEBUG) {
            LogUtil.debug(TAG + "-" + getTag() + "-" + adTag + "-" + "" + arrayIndex, info);
        }
    }

    private String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void logError(String info) {
        LogUtil.error(TAG + "-" + getTag() + "-" + adTag + "-" + "" + arrayIndex, info);
    }

    //all recycle work will be done
    public void destroy() {
        logInfo("destory: " + AdQueueForParallel.this);
        hasDestroy = true;
        if (handler != null) {
            // Pending results are removed first so none reach the callback; quitSafely then ends
            // the thread.
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quitSafely();
        }
        if (adBeanList != null) {
            adBeanList.clear();
        }
        mAdListCallback = null;
    }


}
