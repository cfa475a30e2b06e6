package de.quavilin.pikopop.notifications

/**
 * User-facing text for a setting that could not be saved.
 */
const val RULE_NOT_SAVED: String = "Die Einstellung konnte nicht gespeichert werden"
