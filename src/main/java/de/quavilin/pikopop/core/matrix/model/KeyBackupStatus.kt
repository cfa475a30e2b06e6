package de.quavilin.pikopop.core.matrix.model

/** Whether server-side key backup is active for this account. */
enum class KeyBackupStatus {
    Unknown,
    Transitioning,
    Enabled,
    Disabled,
}
