package de.quavilin.pikopop.core.matrix.model

/** A start-chat failure carrying its [kind]; the message is [detail], or the kind's name when there is none. */
class DirectChatFailure(val kind: DirectChatFailureKind, val detail: String? = null) :
    Exception(detail ?: kind.name)
