package de.quavilin.pikopop.push

/** Access to the notification permission. */
interface NotificationPermission {
    /** Whether the notification permission is currently granted. */
    fun granted(): Boolean

    /** Whether the user can be asked for the notification permission. */
    fun askable(): Boolean
}
