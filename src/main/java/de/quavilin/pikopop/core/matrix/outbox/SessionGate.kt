package de.quavilin.pikopop.core.matrix.outbox

/**
 * Stellt sicher, dass eine Sitzung da ist, und meldet, ob das gelang.
 */
fun interface SessionGate {
    /**
     * False means no session could be made, and the caller decides what follows.
     */
    suspend fun ensure(): Boolean
}
