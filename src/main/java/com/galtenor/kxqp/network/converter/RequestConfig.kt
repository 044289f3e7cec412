package com.galtenor.kxqp.network.converter

import java.util.function.Function

/**
 * How RequestConverter sends a request object: with the device's common parameters merged in or
 * not, as a form or as text, and through which encryption (none when null).
 */
interface RequestConfig {
    fun addCommonParams(): Boolean

    fun useFormBody(): Boolean

    /**
     * Null sends the body unencrypted; otherwise its result is what is sent.
     */
    fun encryptFunction(): Function<String, Any>?
}
