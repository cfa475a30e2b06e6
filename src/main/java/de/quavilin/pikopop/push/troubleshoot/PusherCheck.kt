/*
 * Checks that the server still lists this device's endpoint as a pusher for this app, and with the
 * remembered gateway. Each condition is tested in turn and the first miss returns Failed; every
 * miss but an unreadable pusher list offers RegisterAgain.
 */
package de.quavilin.pikopop.push.troubleshoot

import de.quavilin.pikopop.core.matrix.PushPreferences
import de.quavilin.pikopop.core.matrix.PushRepository

/** Ob der Server die Adresse dieses Geräts als Pusher führt. */
internal class PusherCheck(
    private val preferences: PushPreferences,
    private val repository: PushRepository,
) : TroubleshootCheck {
    override val step = TroubleshootStep.Pusher

    override suspend fun run(): CheckVerdict {
        val registration = preferences.current()
        // Without an endpoint there is nothing to match, so the check fails before any server
        // request.
        val endpoint =
            registration.endpoint
                ?: return CheckVerdict.Failed(
                    finding = "Der Verteiler hat noch keine Adresse für dieses Gerät geliefert.",
                    fix = TroubleshootFix.RegisterAgain,
                )
        val pushers =
            repository.pushers().getOrElse {
                return CheckVerdict.Failed("Die Zustellwege des Kontos konnten nicht gelesen werden.", null)
            }
        val pusher =
            pushers.firstOrNull { it.appId == "de.quavilin.pikopop" && it.pushkey == endpoint }
                ?: return CheckVerdict.Failed(
                    finding = "Der Server kennt den Zustellweg zu diesem Gerät nicht mehr.",
                    fix = TroubleshootFix.RegisterAgain,
                )
        // Der Server führt dieses Gerät, schickt aber an einen anderen Gateway als den gemerkten.
        if (pusher.gatewayUrl != registration.gatewayUrl) {
            return CheckVerdict.Failed(
                finding = "Der Server schickt die Pushs dieses Geräts an einen anderen Gateway.",
                fix = TroubleshootFix.RegisterAgain,
            )
        }
        return CheckVerdict.Passed("Der Server schickt Pushs an dieses Gerät.")
    }
}
