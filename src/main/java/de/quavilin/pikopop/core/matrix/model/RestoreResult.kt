package de.quavilin.pikopop.core.matrix.model

/** The outcome of trying to restore a session. */
public sealed interface RestoreResult {
    /** The session was restored. */
    public data class Restored(val session: MatrixSession) : RestoreResult

    /** There is no session to restore. */
    public data object NoSession : RestoreResult

    /** A session exists but could not be restored, for the given reason. */
    public data class Rejected(val reason: String) : RestoreResult
}
