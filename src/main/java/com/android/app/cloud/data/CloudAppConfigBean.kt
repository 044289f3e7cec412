package com.android.app.cloud.data

/** The cloud spaces with their apps, and the highest uid among them (-1 when there is none). */
class CloudAppConfigBean {
    var uidAppLists: MutableList<CloudUidAppListBean> = ArrayList()
    /**
     * -1 when there is no space; the first uid is 0.
     */
    var maxUid: Int = -1
}
