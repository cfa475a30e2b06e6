package de.quavilin.pikopop.core.media

/** What may be sent at all. */
object OutgoingFileRules {

    /**
     * Rendered when [sizeBytes] is known to exceed [serverMaxBytes].
     * An unknown size is not grounds for a refusal.
     */
    fun refusal(sizeBytes: Long?, serverMaxBytes: Long?): String? {
        if (sizeBytes == null || sizeBytes <= 0 || serverMaxBytes == null || serverMaxBytes <= 0) return null
        return if (sizeBytes <= serverMaxBytes) {
            null
        } else {
            "${MediaSizing.readableSize(sizeBytes)} groß, der Server nimmt höchstens ${MediaSizing.readableSize(serverMaxBytes)}"
        }
    }
}
