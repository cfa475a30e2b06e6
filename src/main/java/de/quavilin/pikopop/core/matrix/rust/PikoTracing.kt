/*
 * Supplies the rust-sdk tracing setup: warnings and above go to stdout or the system log, with no
 * file logs and no Sentry, and the OAuth target is silenced.
 */
package de.quavilin.pikopop.core.matrix.rust

import org.matrix.rustcomponents.sdk.LogLevel
import org.matrix.rustcomponents.sdk.TracingConfiguration

/**
 * Tracing‑Konfiguration der rust‑sdk.
 */
internal object PikoTracing {
    /**
     * Tracing‑Ziel der OAuth‑Anmeldung in der rust‑sdk; wird stummgeschaltet.
     */
    internal const val OAUTH_TARGET = "matrix_sdk::authentication::oauth"

    /**
     * Any target added to this list is muted by configuration().
     */
    val silencedTargets: List<String> = listOf(OAUTH_TARGET)

    fun configuration(): TracingConfiguration =
        TracingConfiguration(
            logLevel = LogLevel.WARN,
            extraTargets = emptyList(),
            silencedTargets = silencedTargets,
            writeToStdoutOrSystem = true,
            // Keine Dateilogs.
            writeToFiles = null,
            sentryConfig = null,
        )
}
