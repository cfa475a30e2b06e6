package de.quavilin.pikopop.push

/**
 * One installed Unified Push distributor.
 */
data class DistributorApp(
    val packageName: String,
    val label: String,
)
