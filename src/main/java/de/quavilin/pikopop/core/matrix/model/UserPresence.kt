package de.quavilin.pikopop.core.matrix.model

/** Another user's presence. */
enum class UserPresence { ONLINE, UNAVAILABLE, OFFLINE }
