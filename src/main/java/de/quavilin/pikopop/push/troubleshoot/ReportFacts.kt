package de.quavilin.pikopop.push.troubleshoot

/**
 * The facts printed at the head of the troubleshooter report: app and Android
 * version, the chosen distributor package and the gateway host, if any.
 */
data class ReportFacts(
    val appVersion: String,
    val androidVersion: String,
    val distributorPackage: String?,
    val gatewayHost: String?,
)
