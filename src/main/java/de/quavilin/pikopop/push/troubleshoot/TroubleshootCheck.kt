package de.quavilin.pikopop.push.troubleshoot

/**
 * One diagnosis step: examine the device and return a finding for its
 * [TroubleshootStep].
 */
interface TroubleshootCheck {
    /**
     * The runner matches checks to steps by this value. With duplicates, the last check wins.
     */
    val step: TroubleshootStep

    suspend fun run(): CheckVerdict
}
