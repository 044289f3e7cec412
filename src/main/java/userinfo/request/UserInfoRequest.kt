package userinfo.request

/** The body of the "update info by user id" request: the device's parameters and the user's id. */
class UserInfoRequest(val params: Map<String, Any?>?) {
    /**
     * Null until setUserId is called; it is not part of the constructor.
     */
    private var userId: String? = null

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    fun getUserId(): String? = userId
}
