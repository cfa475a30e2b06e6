/*
 * Maps each celebration kind to the decoration, title, message and button label the success screen
 * shows, through an exhaustive `when`, so a new enum constant fails to compile until it gets its
 * content here.
 */
@file:JvmName("VerificationCelebrationKt")

package de.quavilin.pikopop.feature.security

/** Decoration, title, message and acknowledgement label per celebration. */
fun VerificationCelebration.content(): CelebrationContent = when (this) {
    // Shown when a flow with no target member reaches the verified step.
    VerificationCelebration.SessionVerified -> CelebrationContent(
        decoration = "🎉",
        title = "Dieses Gerät ist verifiziert",
        message = "Deine anderen Sitzungen vertrauen diesem Gerät jetzt — und dein Verlauf lässt sich hier lesen.",
        acknowledgement = "Los geht's",
    )

    // Shown when the verified flow had a target member.
    VerificationCelebration.MemberVerified -> CelebrationContent(
        decoration = "🤝",
        title = "Verifiziert",
        message = "Ihr habt euch gegenseitig bestätigt. In euren Chats siehst du ab jetzt, wenn sich daran etwas ändert.",
        acknowledgement = "Alles klar",
    )

    // Unlike the session case, its message says the device is not yet reported as verified.
    VerificationCelebration.KeysRestored -> CelebrationContent(
        decoration = "🔑",
        title = "Schlüssel wiederhergestellt",
        message = "Dein Verlauf ist wieder lesbar. Dieses Gerät ist aber noch nicht als verifiziert gemeldet.",
        acknowledgement = "Weiter",
    )
}
