package de.quavilin.pikopop.core.matrix.model

/** Origin of a pack: the account or a room. */
enum class PackOrigin { Account, Room }
