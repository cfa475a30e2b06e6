package de.quavilin.pikopop.feature.timeline

/** Points the eye at the map a tap would open. */
private const val OPEN_HINT = "in Karten öffnen antippen"
