/*
 * Checks that a string parses as a URI with an http or https scheme and a non-blank host.
 */
package branolio

import java.net.URI

object UrlValidator {
    @JvmStatic
    fun isValidUrl(value: String, httpsOnly: Boolean = false): Boolean = try {
        val uri = URI(value)
        val validScheme = if (httpsOnly) {
            uri.scheme == "https"
        } else {
            uri.scheme == "https" || uri.scheme == "http"
        }
        // Scheme comparison is case-sensitive. User info, a fragment or any parse exception
        // rejects the value.
        validScheme && !uri.host.isNullOrBlank() && uri.userInfo == null && uri.fragment == null
    } catch (e: Exception) {
        false
    }
}
