package de.quavilin.pikopop.core.matrix.model

/** A verification request from another session, awaiting accept/decline. */
data class IncomingVerification(
    val senderId: String,
    val flowId: String,
    val deviceId: String,
    /** The other device's display name, when known. */
    val deviceDisplayName: String?,
)
