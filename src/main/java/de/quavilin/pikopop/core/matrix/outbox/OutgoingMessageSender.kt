package de.quavilin.pikopop.core.matrix.outbox

const val QUEUE_NOT_ENABLED = "Die Sendewarteschlange konnte nicht eingeschaltet werden"

const val SEND_FAILED_WITHOUT_REASON = "Die Nachricht konnte nicht gesendet werden"

/**
 * recoverable searches error reasons for this exact text, ignoring case. Rewording it changes
 * which failures are retried.
 */
const val NO_SESSION_FOR_SEND = "Ohne Sitzung kann nicht gesendet werden"

const val NOT_IN_QUEUE = "Diese Nachricht liegt nicht mehr in der Warteschlange"
