/*
 * Says whether an upload runs with no authorization or with an UploadTicket.
 */
package com.android.app.module.branolio

import branolio.UploadTicket

internal sealed class UploadAuth {
    object NoAuth : UploadAuth()
    class TicketAuth(val ticket: UploadTicket) : UploadAuth()
}
