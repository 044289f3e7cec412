package w9

/** The server's answer to the platform-name count request. */
data class PlatNameInfo(val count: Int = 0)
