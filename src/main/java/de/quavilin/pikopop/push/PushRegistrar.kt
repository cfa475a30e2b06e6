package de.quavilin.pikopop.push

/**
 * Each failure cause gets one fixed German wording.
 */
const val DISTRIBUTOR_TEMPORARILY_UNAVAILABLE = "Der Verteiler ist gerade nicht erreichbar."
const val REGISTRATION_REFUSED = "Der Verteiler hat die Anmeldung abgelehnt."

/** Platzhalter für einen Verteiler, dessen Paket nicht bekannt ist. */
val UNKNOWN_DISTRIBUTOR = DistributorApp("", "der Verteiler")
