package de.quavilin.pikopop.core.matrix.sendqueue

/** Problem der Sende-Warteschlange in einem Raum. */
data class SendQueueProblem(val roomId: String, val reason: String)
