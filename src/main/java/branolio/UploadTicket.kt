/*
 * Upload destination data: target filename, upload token and endpoint host.
 */
package branolio

class UploadTicket(
    val filename: String,
    val token: String,
    val host: String
)
