package de.quavilin.pikopop.push

/** Name of the user themselves on an own-message echo or sent reply. */
internal const val OWN_SENDER_NAME = "Du"

/** Placeholder body for an action still in flight. */
internal const val STILL_SENDING = "wird gesendet …"
