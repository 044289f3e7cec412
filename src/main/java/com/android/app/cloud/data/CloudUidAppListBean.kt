package com.android.app.cloud.data

/** The apps of one cloud space (uid), either kept locally or built from the server's spaces. */
class CloudUidAppListBean {
    var uid: Int = 0
    var appList: MutableList<AppInfoBean> = ArrayList()
    /**
     * True when built from the server's spaces, false when kept locally.
     */
    var isServer: Boolean = false
    var spaceAttr: Int = 0
}
