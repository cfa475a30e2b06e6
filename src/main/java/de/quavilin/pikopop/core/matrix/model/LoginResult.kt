package de.quavilin.pikopop.core.matrix.model

/**
 * Outcome of a login attempt.
 */
sealed interface LoginResult {
    /** Authentication succeeded; [session] is the resulting session. */
    data class Success(val session: MatrixSession) : LoginResult

    /** The user cancelled the login. */
    data object Cancelled : LoginResult

    /** The state echoed back did not match the expected one. */
    data object StateMismatch : LoginResult

    /** Wrong credentials. */
    data object InvalidCredentials : LoginResult

    /** Login was rate limited. [retryAfterMillis] is `null` when no retry delay is known. */
    data class RateLimited(val retryAfterMillis: Long?) : LoginResult

    /** The provider responded with an error [code] and optional [description]. */
    data class ProviderError(val code: String, val description: String?) : LoginResult

    /** Error that could not be classified into one of the cases above. */
    data class Failed(val reason: String) : LoginResult
}
