package de.quavilin.pikopop.core.matrix.model

/** Why starting a direct chat failed. */
enum class DirectChatFailureKind { UnknownUser, Forbidden, Unreachable, Other }
