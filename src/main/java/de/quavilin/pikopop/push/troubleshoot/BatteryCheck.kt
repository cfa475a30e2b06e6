/*
 * Reads the selected distributor package from the push preferences, resolves a readable label for
 * it, and asks the platform whether that package is exempt from battery optimisation. With no
 * distributor selected, the check fails without a fix. Otherwise the three-valued answer picks
 * either a pass or one of two warnings, and both warnings offer the battery settings.
 */
package de.quavilin.pikopop.push.troubleshoot

import de.quavilin.pikopop.core.matrix.PushPreferences
import de.quavilin.pikopop.push.PushDistributors

/**
 * Checks whether the chosen distributor app is exempt from battery optimisation.
 *
 * The distributor, not Piko Pop, is the app that receives the push.
 */
class BatteryCheck(
    private val preferences: PushPreferences,
    private val distributors: PushDistributors,
    private val platform: TroubleshootPlatform,
) : TroubleshootCheck {

    override val step: TroubleshootStep = TroubleshootStep.Battery

    override suspend fun run(): CheckVerdict {
        val distributor = preferences.current().distributor
            ?: return CheckVerdict.Failed(
                finding = "Es ist kein installierter Verteiler ausgew\u00e4hlt.",
                fix = null,
            )

        // Falls back to the raw package name when the distributor is not among the installed ones,
        // so the texts still name something.
        val label = distributors.installed()
            .find { it.packageName == distributor }
            ?.label
            ?: distributor

        return when (platform.ignoresBatteryOptimisation(distributor)) {
            true -> CheckVerdict.Passed(TroubleshootTexts.batteryExempt(label))

            false -> CheckVerdict.Warning(
                finding = TroubleshootTexts.batteryOptimised(label),
                fix = TroubleshootFix.OpenBatterySettings,
            )

            // Null means the exemption could not be read. It is still a warning, not a failure.
            null -> CheckVerdict.Warning(
                finding = TroubleshootTexts.batteryUnknown(label),
                fix = TroubleshootFix.OpenBatterySettings,
            )
        }
    }
}
