package zone

/** The upload hosts (host and port, no scheme) that a storage zone is reached at. */
class FixedZone(val hosts: Array<String>)
