package de.quavilin.pikopop.core.matrix

import de.quavilin.pikopop.core.matrix.model.IncomingVerification
import de.quavilin.pikopop.core.matrix.model.VerificationStep
import kotlinx.coroutines.flow.Flow

/**
 * An interactive verification, its progress arriving as [VerificationStep]s.
 */
interface SessionVerification {

    /** The steps of the verification as they happen. */
    fun steps(): Flow<VerificationStep>

    /**
     * Acknowledge an incoming verification request.
     */
    suspend fun acknowledge(request: IncomingVerification): Result<Unit>

    /** Request verification from another of our own sessions. */
    suspend fun requestOwnSession(): Result<Unit>

    /** Request verification of another user. */
    suspend fun requestUser(userId: String): Result<Unit>

    /** Accept the incoming request. */
    suspend fun accept(): Result<Unit>

    /** Decline the incoming request. */
    suspend fun decline(): Result<Unit>

    /** Cancel the verification. */
    suspend fun cancel(): Result<Unit>

    /** Start emoji (SAS) verification. */
    suspend fun startSas(): Result<Unit>
    /** The emoji match. */
    suspend fun approve(): Result<Unit>
    /** The emoji did not match. */
    suspend fun declineMatch(): Result<Unit>

    /** Release this verification. */
    fun close()
}
