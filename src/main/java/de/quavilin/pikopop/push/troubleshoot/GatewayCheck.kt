/*
 * Reads the stored push preferences and asks the gateway lookup about the distributor's endpoint,
 * turning the answer into a verdict for the gateway step. The check passes only when a gateway is
 * found and its notify URL equals the stored gateway URL. A missing endpoint or a different URL
 * suggests registering again, and an endpoint that is not a gateway suggests choosing a
 * distributor. An unknown outcome fails with the lookup's own reason and no fix.
 */
package de.quavilin.pikopop.push.troubleshoot

import de.quavilin.pikopop.core.matrix.PushPreferences
import de.quavilin.pikopop.core.matrix.push.GatewayLookup
import de.quavilin.pikopop.core.matrix.push.PushGatewayLookup

/**
 * Does the endpoint point at a real push gateway, and does it answer at the
 * address this device registered with?
 */
internal class GatewayCheck(
    private val preferences: PushPreferences,
    private val lookup: PushGatewayLookup,
) : TroubleshootCheck {
    override val step = TroubleshootStep.Gateway

    override suspend fun run(): CheckVerdict {
        // Preferences are read once, and the endpoint and gateway URL are both taken from that one
        // result.
        val push = preferences.current()
        val endpoint = push.endpoint
        // Without an endpoint, the lookup is never attempted.
        if (endpoint == null) {
            return CheckVerdict.Failed(
                "Der Verteiler hat noch keine Adresse für dieses Gerät geliefert.",
                TroubleshootFix.RegisterAgain,
            )
        }

        return when (val result = lookup.lookup(endpoint)) {
            is GatewayLookup.Available ->
                if (result.notifyUrl == push.gatewayUrl) {
                    // Only the host of the notify URL goes into the message, and orEmpty keeps a
                    // null host out of the text.
                    CheckVerdict.Passed(TroubleshootTexts.gatewayAnswers(TroubleshootTexts.hostOf(result.notifyUrl).orEmpty()))
                } else {
                    // It answered, but not at the address this device registered with.
                    CheckVerdict.Failed(
                        "Der Gateway antwortet unter einer anderen Adresse als der angemeldeten.",
                        TroubleshootFix.RegisterAgain,
                    )
                }
            is GatewayLookup.NotAGateway ->
                CheckVerdict.Failed(
                    TroubleshootTexts.notAGateway(result.host),
                    TroubleshootFix.ChooseDistributor,
                )
            is GatewayLookup.Unknown ->
                CheckVerdict.Failed(result.reason, fix = null)
        }
    }
}
