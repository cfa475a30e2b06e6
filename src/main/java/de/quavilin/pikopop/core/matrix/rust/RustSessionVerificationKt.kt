/*
 * Converts session-verification objects from the Rust SDK into the app's domain models. An
 * incoming request becomes an IncomingVerification, and verification data becomes a Compare step.
 * In the emoji case the indices fill the decimals; in the decimal case the emoji list stays empty.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.IncomingVerification
import de.quavilin.pikopop.core.matrix.model.VerificationEmoji
import de.quavilin.pikopop.core.matrix.model.VerificationStep
import org.matrix.rustcomponents.sdk.SessionVerificationData
import org.matrix.rustcomponents.sdk.SessionVerificationRequestDetails

const val VERIFICATION_FAILED = "Die Verifizierung ist fehlgeschlagen"

/**
 * Takes the sender's user ID from the sender profile, together with the request's flow ID, device
 * ID and device display name.
 */
internal fun SessionVerificationRequestDetails.toDomain() = IncomingVerification(
    senderId = senderProfile.userId,
    flowId = flowId,
    deviceId = deviceId,
    deviceDisplayName = deviceDisplayName,
)

/** Each Rust emoji object is freed once its text has been copied. */
internal fun SessionVerificationData.toStep(): VerificationStep = when (this) {
    is SessionVerificationData.Emojis -> VerificationStep.Compare(
        emojis = emojis.map { emoji ->
            VerificationEmoji(symbol = emoji.symbol(), description = emoji.description())
                .also { runCatching { emoji.destroy() } }
        },
        decimals = indices.map { it.toInt() },
    )
    is SessionVerificationData.Decimals -> VerificationStep.Compare(
        emojis = emptyList(),
        decimals = values.map { it.toInt() },
    )
}
