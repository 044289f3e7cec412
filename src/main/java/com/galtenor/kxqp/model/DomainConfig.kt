package com.galtenor.kxqp.model

/** The domain list that the app downloads: the API domains it may use, in order. */
data class DomainConfig(val domains: List<String>? = null)
