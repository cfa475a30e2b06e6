package de.quavilin.pikopop.feature.security

/** Which recovery action is waiting for confirmation. */
enum class RecoveryConfirmation { Disable, Reset }
