package com.android.nuser

/**
 * The server's record of this install as a user: its id, whether it is new, and the channels it
 * came in through (first and latest), with the ad attribution values (adInfo).
 */
class NUser {
    /**
     * "" until the server fills it. The nullable fields stay null for values the answer leaves
     * out.
     */
    var nuserId: String = ""
    var isNew: Int? = null
    var activationDate: String? = null
    var regVerAd: String? = null
    var channel: String? = null
    var subChannel: String? = null
    var adSubChannel: String? = null
    var lastChannel: String? = null
    var lastSubChannel: String? = null
    var lastActivationTime: String? = null
    var firstChannel: String? = null
    var firstSubChannel: String? = null
    var adInfo: Map<String, Any?>? = null
    var sysDeviceId: String? = null

    /**
     * Only the id, the new flag and channels are printed. Ad info and device ids stay out of logs.
     */
    override fun toString(): String =
        "NUser(nuserId=$nuserId, isNew=$isNew, channel=$channel, subChannel=$subChannel, lastChannel=$lastChannel)"
}
