package de.quavilin.pikopop.push.troubleshoot

/**
 * Everything the checks need from the device and from Android's notification
 * layer, behind one port.
 */
interface TroubleshootPlatform {
    /** Whether notifications are enabled for the app at all. */
    fun notificationsAllowed(): Boolean

    /** Whether the message notification channel is switched off. */
    fun messageChannelBlocked(): Boolean

    /** Whether the notification permission can still be requested. */
    fun permissionAskable(): Boolean

    /**
     * True when [packageName] is not battery optimised, false when it is, null
     * when the answer is not available.
     */
    fun ignoresBatteryOptimisation(packageName: String): Boolean?

    /** The app version, as printed in the report. */
    fun appVersion(): String

    /** The Android version, as printed in the report. */
    fun androidVersion(): String

    /** This app's own package name. */
    fun ownPackage(): String

    /** Posts the test notification. False means Android did not accept it. */
    fun postTestNotification(): Boolean

    /** Removes the test notification again. */
    fun withdrawTestNotification()
}
