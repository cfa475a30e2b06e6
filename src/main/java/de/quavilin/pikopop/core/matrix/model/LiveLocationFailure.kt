package de.quavilin.pikopop.core.matrix.model

/** A typed live-location failure; the message is the [kind]'s name. */
class LiveLocationFailure(val kind: LiveLocationFailureKind) : Exception(kind.name)
