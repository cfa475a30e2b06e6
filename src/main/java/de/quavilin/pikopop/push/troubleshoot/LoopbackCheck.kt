package de.quavilin.pikopop.push.troubleshoot

import de.quavilin.pikopop.core.matrix.PushPreferences
import de.quavilin.pikopop.core.matrix.push.ProbeAnswer
import de.quavilin.pikopop.core.matrix.push.PushGatewayProbe
import de.quavilin.pikopop.core.matrix.push.PushProbe
import de.quavilin.pikopop.push.PushProbes

/**
 * Does a push actually make the round trip?
 *
 * The gateway is asked to deliver a test event to this device's endpoint; the
 * check passes only if it comes back through the distributor within
 * [timeoutMillis]. A silent probe is reported as such, and never described as
 * a known fault.
 */
internal class LoopbackCheck(
    private val preferences: PushPreferences,
    private val probe: PushGatewayProbe,
    private val probes: PushProbes,
    private val timeoutMillis: Long = LOOPBACK_TIMEOUT_MILLIS,
) : TroubleshootCheck {
    override val step = TroubleshootStep.Loopback

    override suspend fun run(): CheckVerdict {
        val push = preferences.current()
        val endpoint = push.endpoint
        val gateway = push.gatewayUrl
        // Sending the probe needs both values. A missing one means registration is incomplete.
        if (endpoint == null || gateway == null) {
            return CheckVerdict.Failed(
                "Der Verteiler hat noch keine Adresse für dieses Gerät geliefert.",
                TroubleshootFix.RegisterAgain,
            )
        }

        // The session is opened before sending because its event id ties the returned push to this
        // probe.
        val session = probes.open()
        try {
            return when (val probeAnswer = probe.send(gateway, endpoint, PushProbe.eventId(session))) {
                ProbeAnswer.Rejected ->
                    CheckVerdict.Failed(
                        "Der Gateway hat die Adresse dieses Geräts abgelehnt.",
                        TroubleshootFix.RegisterAgain,
                    )
                is ProbeAnswer.Unreachable ->
                    CheckVerdict.Failed(probeAnswer.reason, fix = null)
                // Accepted only means the gateway took the request. The check then waits up to
                // timeoutMillis (20 000 ms by default) for the event to arrive through the
                // distributor.
                ProbeAnswer.Accepted ->
                    if (probes.await(session, timeoutMillis)) {
                        CheckVerdict.Passed(
                            "Ein Testpush ging über den Gateway und kam über den Verteiler zurück.",
                        )
                    } else {
                        // A timeout gets no fix and is worded as uncertain rather than as a known
                        // fault.
                        CheckVerdict.Failed(
                            "Der Testpush kam nicht zurück. Manche Gateways leiten einen " +
                                "Testpush nicht weiter, dann können echte Pushs trotzdem ankommen.",
                            fix = null,
                        )
                    }
            }
        } finally {
            // Runs on every path, including rejection, exceptions and cancellation during await,
            // so no session stays open.
            probes.close(session)
        }
    }
}
