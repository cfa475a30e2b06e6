package de.quavilin.pikopop.core.matrix.rust

/**
 * Erneuert ein Zugriffstoken, das der Server abgelehnt hat.
 */
interface AccessTokenRefresher {
    /**
     * @param rejected das Zugriffstoken, das der Server soeben nicht mehr kannte
     *
     * @return das frische Token für genau einen weiteren Versuch, oder `null`, wenn sich
     *   nichts erneuern ließ
     */
    suspend fun refreshedAfter(rejected: String): String?
}
