package dj

/** The body of the backup-domain request: the domains that failed. */
data class DomainRequest(val domains: List<String>?)
