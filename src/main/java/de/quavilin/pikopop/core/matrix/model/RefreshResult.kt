package de.quavilin.pikopop.core.matrix.model

/** One attempt at renewing the session's access token. */
public sealed interface RefreshResult {
    /** The access token was renewed. */
    public data object Refreshed : RefreshResult

    /** The server rejected the refresh token. */
    public data object Rejected : RefreshResult

    /** The session has no refresh token. */
    public data object NoRefreshToken : RefreshResult
}
