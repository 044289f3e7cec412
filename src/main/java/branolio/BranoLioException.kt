/*
 * Carries a string resource id and, optionally, a message from the server.
 */
package branolio

class BranoLioException(val messageId: Int, val serverMessage: String? = null) : Exception()
