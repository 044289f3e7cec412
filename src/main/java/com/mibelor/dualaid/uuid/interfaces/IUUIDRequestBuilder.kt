/*
 * Turns a supplied UUIDRequest.Builder into a finished UUIDRequest for callers.
 */
package com.mibelor.dualaid.uuid.interfaces

import com.mibelor.dualaid.uuid.http.request.UUIDRequest

interface IUUIDRequestBuilder {
    fun build(builder: UUIDRequest.Builder): UUIDRequest
}
