/*
 * Keeps one state flow of verification steps that two sources write: the delegate callbacks from
 * the controller, and several of the action methods once their controller call returns. The
 * delegate is registered in init, so callbacks update the flow from construction on. Every action
 * runs through guard, whose failure path also writes a Failed step besides returning the failed
 * Result. close destroys the controller and discards any error from doing so.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.SessionVerification
import de.quavilin.pikopop.core.matrix.model.IncomingVerification
import de.quavilin.pikopop.core.matrix.model.VerificationStep
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import org.matrix.rustcomponents.sdk.SessionVerificationController
import org.matrix.rustcomponents.sdk.SessionVerificationControllerDelegate
import org.matrix.rustcomponents.sdk.SessionVerificationData
import org.matrix.rustcomponents.sdk.SessionVerificationRequestDetails

/**
 * [SessionVerification] over the Rust SDK's `SessionVerificationController`, adapting its callback
 * delegate into a [Flow] of [VerificationStep]s. A failed FFI call also emits a
 * [VerificationStep.Failed].
 */
internal class RustSessionVerification(
    private val controller: SessionVerificationController,
) : SessionVerification {

    /**
     * A StateFlow keeps only the latest step, starting at Idle; a new collector gets the current
     * step at once, and writing a value equal to the current one emits nothing.
     */
    private val steps = MutableStateFlow<VerificationStep>(VerificationStep.Idle)

    private val delegate = object : SessionVerificationControllerDelegate {
        override fun didReceiveVerificationRequest(details: SessionVerificationRequestDetails) =
            runCatching { steps.value = VerificationStep.Incoming(details.toDomain()) }.let {}
        override fun didAcceptVerificationRequest() =
            runCatching { steps.value = VerificationStep.Accepted }.let {}
        override fun didStartSasVerification() =
            runCatching { steps.value = VerificationStep.SasStarted }.let {}
        override fun didReceiveVerificationData(data: SessionVerificationData) =
            runCatching { steps.value = data.toStep() }.let {}
        override fun didFail() = runCatching {
            steps.value = VerificationStep.Failed("Die Verifizierung ist fehlgeschlagen")
        }.let {}
        override fun didCancel() = runCatching { steps.value = VerificationStep.Cancelled }.let {}
        override fun didFinish() = runCatching { steps.value = VerificationStep.Verified }.let {}
    }

    init {
        controller.setDelegate(delegate)
    }

    override fun steps(): Flow<VerificationStep> = steps

    override suspend fun requestOwnSession(): Result<Unit> = guard {
        controller.requestDeviceVerification()
        // Requested is written only when the request call returns without throwing; on a throw
        // guard writes Failed instead.
        steps.value = VerificationStep.Requested
    }

    override suspend fun requestUser(userId: String): Result<Unit> = guard {
        controller.requestUserVerification(userId)
        steps.value = VerificationStep.Requested
    }

    override suspend fun acknowledge(request: IncomingVerification): Result<Unit> = guard {
        // No step is written here or in accept and startSas; the next state arrives through the
        // delegate callbacks.
        controller.acknowledgeVerificationRequest(request.senderId, request.flowId)
    }

    override suspend fun accept(): Result<Unit> = guard {
        controller.acceptVerificationRequest()
    }

    override suspend fun decline(): Result<Unit> = guard {
        controller.declineVerification()
        // Cancelled is set right away instead of waiting for didCancel.
        steps.value = VerificationStep.Cancelled
    }

    override suspend fun startSas(): Result<Unit> = guard {
        controller.startSasVerification()
    }

    override suspend fun approve(): Result<Unit> = guard {
        // Confirming is set before the call, so a didFinish that comes before it returns isn't
        // overwritten; it holds until didFinish sets Verified or a failure or cancel callback
        // replaces it.
        steps.value = VerificationStep.Confirming
        controller.approveVerification()
    }

    override suspend fun declineMatch(): Result<Unit> = guard {
        // declineMatch and cancel run the same call and write the same step.
        controller.cancelVerification()
        steps.value = VerificationStep.Cancelled
    }

    override suspend fun cancel(): Result<Unit> = guard {
        controller.cancelVerification()
        steps.value = VerificationStep.Cancelled
    }

    override fun close() {
        runCatching { controller.destroy() }
    }

    /**
     * Failed carries the throwable's message, or the same fixed text didFail uses when the message
     * is null.
     */
    private suspend fun guard(block: suspend () -> Unit): Result<Unit> =
        ffi { block() }.onFailure { steps.value = VerificationStep.Failed(it.message ?: "Die Verifizierung ist fehlgeschlagen") }
}
