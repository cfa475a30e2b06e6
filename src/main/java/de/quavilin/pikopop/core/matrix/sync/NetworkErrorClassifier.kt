package de.quavilin.pikopop.core.matrix.sync

/**
 * Classifies transport error messages that mean the device is offline.
 */
object NetworkErrorClassifier {
    /**
     * Matched as case-insensitive substrings anywhere in the reason, so
     * "java.net.UnknownHostException: x" counts; an empty reason matches nothing.
     */
    private val offlineMarkers = listOf(
        "dns error",
        "no address associated with hostname",
        "failed to lookup address",
        "temporary failure in name resolution",
        "unable to resolve host",
        "unknownhostexception",
        "connection refused",
        "network is unreachable",
        "no route to host",
        "connect timed out",
        "software caused connection abort",
    )

    /** Returns true when [reason] means the device has no usable network route. */
    fun isOffline(reason: String): Boolean = offlineMarkers.any { reason.contains(it, ignoreCase = true) }
}
