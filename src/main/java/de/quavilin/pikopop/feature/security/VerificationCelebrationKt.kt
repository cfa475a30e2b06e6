@file:JvmName("VerificationCelebrationKt")

package de.quavilin.pikopop.feature.security

/** Emblem, headline, caption and action label per celebration. */
fun VerificationCelebration.content(): CelebrationContent = when (this) {
    // The caption claims that other sessions trust this device, so use this only after a finished
    // self-verification.
    VerificationCelebration.SessionVerified -> CelebrationContent(
        emblem = "🎉",
        headline = "Dieses Gerät ist verifiziert",
        caption = "Deine anderen Sitzungen vertrauen diesem Gerät jetzt — und dein Verlauf lässt sich hier lesen.",
        primaryAction = "Los geht's",
    )

    VerificationCelebration.MemberVerified -> CelebrationContent(
        emblem = "🤝",
        headline = "Verifiziert",
        caption = "Ihr habt euch gegenseitig bestätigt. In euren Chats siehst du ab jetzt, wenn sich daran etwas ändert.",
        primaryAction = "Alles klar",
    )

    // Unlike SessionVerified, this caption says the device is not yet verified; restored keys only
    // make the history readable.
    VerificationCelebration.KeysRestored -> CelebrationContent(
        emblem = "🔑",
        headline = "Schlüssel wiederhergestellt",
        caption = "Dein Verlauf ist wieder lesbar. Dieses Gerät ist aber noch nicht als verifiziert gemeldet.",
        primaryAction = "Weiter",
    )
}
