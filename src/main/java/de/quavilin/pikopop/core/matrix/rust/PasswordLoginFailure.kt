package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.LoginResult
import de.quavilin.pikopop.core.matrix.model.Password
import org.matrix.rustcomponents.sdk.ClientException
import org.matrix.rustcomponents.sdk.ErrorKind

/**
 * Maps a failed password login to a [LoginResult].
 *
 * [ErrorKind.Forbidden] and [ErrorKind.Unauthorized] become [LoginResult.InvalidCredentials],
 * without the server's message; [ErrorKind.LimitExceeded] keeps its retry delay. Any other
 * failure carries a reason that is checked against the password itself, so a server echoing the
 * password back cannot make it surface.
 */
internal object PasswordLoginFailure {
    /**
     * Errors that are not ClientException.MatrixApi have a null kind and become Failed.
     */
    fun of(
        error: Throwable,
        attempted: Password,
    ): LoginResult =
        when (val kind = (error as? ClientException.MatrixApi)?.kind) {
            ErrorKind.Forbidden, ErrorKind.Unauthorized -> LoginResult.InvalidCredentials
            is ErrorKind.LimitExceeded ->
                LoginResult.RateLimited(retryAfterMillis = kind.retryAfterMs?.toLong())
            else -> LoginResult.Failed(safeReason(error, attempted))
        }

    private fun safeReason(
        error: Throwable,
        attempted: Password,
    ): String {
        // A null or blank message falls back to the exception's class name.
        val reason = error.message?.takeIf { it.isNotBlank() } ?: error.javaClass.simpleName
        // A blank password is not checked, because an empty one is contained in every reason.
        if (!attempted.isBlank && reason.contains(attempted.value)) return LOGIN_FAILED_REASON
        return reason
    }
}

internal const val LOGIN_FAILED_REASON = "Die Anmeldung ist fehlgeschlagen"
