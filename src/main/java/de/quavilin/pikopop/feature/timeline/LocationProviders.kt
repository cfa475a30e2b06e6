package de.quavilin.pikopop.feature.timeline

private const val FUSED = "fused"

private const val NETWORK = "network"

private const val GPS = "gps"

/** Which location engine answers, and in what order to try them. */
internal object LocationProviders {

    /**
     * GPS leads for Precise, and the others remain as fallbacks so a fix can still come.
     */
    private val preciseFirst = listOf(GPS, FUSED, NETWORK)

    /**
     * Approximate tries GPS only after fused and network.
     */
    private val approximateFirst = listOf(FUSED, NETWORK, GPS)

    /**
     * The first available provider in the order the precision prefers; null when
     * none of them is available.
     */
    fun pick(available: List<String>, precision: LocationPrecision): String? {
        val order = when (precision) {
            LocationPrecision.Precise -> preciseFirst
            LocationPrecision.Approximate -> approximateFirst
        }
        // An empty or unrelated available list gives null.
        return order.firstOrNull { it in available }
    }
}
