package de.quavilin.pikopop.core.matrix.push

import kotlinx.serialization.Serializable

/** Antwort des Gateways auf eine Sonde; `rejected` enthält die abgelehnten Pushkeys. */
@Serializable
internal data class ProbeVerdict(val rejected: List<String> = emptyList())
