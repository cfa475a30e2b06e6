package de.quavilin.pikopop.core.matrix.outbox

/**
 * Wartend heißt: der Eintrag wird noch von selbst erneut versucht.
 * Fehlgeschlagen heißt: er bleibt liegen, bis jemand ihn von Hand neu anstößt.
 */
enum class PendingKind { Waiting, Failed }
