package de.quavilin.pikopop.core.media

/**
 * These texts become the messages of the failures prepare returns.
 */
private const val RECORDING_GONE = "Das Video ist nicht mehr da"

private const val VEIL_FAILED = "Das unscharfe Standbild konnte nicht erzeugt werden"

private const val RENAME_FAILED = "Das Video konnte nicht zum Senden umbenannt werden"
