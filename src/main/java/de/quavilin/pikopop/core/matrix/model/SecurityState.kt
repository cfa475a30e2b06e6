package de.quavilin.pikopop.core.matrix.model

/** Sicherheitsstand: Session, Backup, Recovery und andere Sessions. */
data class SecurityState(
    val session: SessionVerificationStatus = SessionVerificationStatus.Unknown,
    val backup: KeyBackupStatus = KeyBackupStatus.Unknown,
    val recovery: RecoveryStatus = RecoveryStatus.Unknown,
    val otherSessions: OtherSessions = OtherSessions.Unknown,
    /** True, wenn die angemeldete Session die letzte ist; standardmäßig `false`. */
    val isLastSession: Boolean = false,
) {
    /** Ternär: ob das Schlüssel-Backup an ist; `null`, solange unbekannt oder im Wechsel. */
    val backupIsOn: Boolean?
        get() = when (backup) {
            KeyBackupStatus.Enabled -> true
            KeyBackupStatus.Disabled -> false
            // Transitioning maps to null like Unknown, so callers must handle null rather than
            // assume on or off.
            KeyBackupStatus.Unknown, KeyBackupStatus.Transitioning -> null
        }

    /**
     * Das Verifizierungsangebot: nur eine unverifizierte Session bekommt eines;
     * die Verifizierung über eine andere Session ist möglich, wenn eine andere
     * Session verfügbar ist, der Recovery-Weg immer.
     */
    val offer: VerificationOffer
        get() = when (session) {
            // The raw probe is passed along so the offer keeps the Unknown case apart from a plain
            // false.
            SessionVerificationStatus.Unverified -> VerificationOffer(
                compareEmojis = otherSessions == OtherSessions.Available,
                enterRecoveryKey = true,
                otherSessions = otherSessions,
            )
            // An Unknown session gets no offer, the same as a Verified one.
            SessionVerificationStatus.Unknown,
            SessionVerificationStatus.Verified,
            -> VerificationOffer.none
        }
}
