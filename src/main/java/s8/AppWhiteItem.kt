package s8

/** The server's answer to the app white-list request: the packages on it. */
data class AppWhiteItem(val packages: List<String>? = null)
