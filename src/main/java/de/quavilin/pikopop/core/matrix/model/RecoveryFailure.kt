package de.quavilin.pikopop.core.matrix.model

/** Why a recovery operation failed. */
public enum class RecoveryFailure { MalformedKey, WrongKey, BackupAlreadyExists, Unreachable, Unknown }
