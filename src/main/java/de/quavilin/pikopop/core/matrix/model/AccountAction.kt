/*
 * Sealed set of two account actions: signing out one device by id, or listing devices.
 */
package de.quavilin.pikopop.core.matrix.model

/** One-shot account actions. */
sealed interface AccountAction {
    data class SignOutDevice(val deviceId: String) : AccountAction
    data object DeviceList : AccountAction
}
