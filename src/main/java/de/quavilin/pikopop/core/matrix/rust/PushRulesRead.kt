package de.quavilin.pikopop.core.matrix.rust

/**
 * The account's push rules as read from the server.
 */
sealed interface PushRulesRead {
    /** The raw response body. */
    data class Found(
        val body: String,
    ) : PushRulesRead

    /**
     * The rules could not be read; reason holds the cause.
     */
    data class Failed(
        val reason: String,
    ) : PushRulesRead
}
