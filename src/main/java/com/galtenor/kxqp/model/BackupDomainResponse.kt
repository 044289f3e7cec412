package com.galtenor.kxqp.model

/** The server's answer to a backup-domain request: the domains to switch to. */
data class BackupDomainResponse(val domains: List<String>? = null)
