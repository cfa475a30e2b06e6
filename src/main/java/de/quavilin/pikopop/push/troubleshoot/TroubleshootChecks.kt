package de.quavilin.pikopop.push.troubleshoot

import de.quavilin.pikopop.core.matrix.PushPreferences
import de.quavilin.pikopop.core.matrix.PushRepository
import de.quavilin.pikopop.core.matrix.push.PushGatewayLookup
import de.quavilin.pikopop.core.matrix.push.PushGatewayProbe
import de.quavilin.pikopop.push.PushDistributors
import de.quavilin.pikopop.push.PushProbes
import de.quavilin.pikopop.push.PushRegistrar

/** How long the loopback check waits for its push, in milliseconds. */
const val LOOPBACK_TIMEOUT_MILLIS = 20_000L

/**
 * The checks in [TroubleshootStep] order, wired to the device, the push
 * repository and settings, the distributors and the gateway probes.
 */
fun troubleshootChecks(
    platform: TroubleshootPlatform,
    repository: PushRepository,
    registrar: PushRegistrar,
    preferences: PushPreferences,
    distributors: PushDistributors,
    lookup: PushGatewayLookup,
    probe: PushGatewayProbe,
    probes: PushProbes,
): List<TroubleshootCheck> =
    listOf(
        DisplayCheck(platform),
        AppBatteryCheck(platform),
        AccountCheck(repository.notificationRules),
        DistributorCheck(registrar),
        BatteryCheck(preferences, distributors, platform),
        GatewayCheck(preferences, lookup),
        PusherCheck(preferences, repository),
        LoopbackCheck(preferences, probe, probes),
        TestNotificationCheck(platform),
    )
