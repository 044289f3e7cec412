package com.galtenor.kxqp.model

/** A pop-up that the server asks the app to show before an app is added. */
data class PopUpBean(
    val title: String? = null,
    val content: String? = null,
    val url: String? = null,
)
