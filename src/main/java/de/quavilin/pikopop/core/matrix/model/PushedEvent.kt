package de.quavilin.pikopop.core.matrix.model

/** A pushed event, identified by its room and event id. */
data class PushedEvent(val roomId: String, val eventId: String)
