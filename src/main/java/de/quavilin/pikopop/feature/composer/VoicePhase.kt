package de.quavilin.pikopop.feature.composer

/** Wo in der Eingabezeile die Sprachaufnahme gerade steht. */
enum class VoicePhase {
    /** Keine Aufnahme. Die gewöhnliche Eingabezeile gehört dem Nutzer. */
    Idle,

    /** Aufnahme läuft. */
    Recording,

    /** Probehören: Aufnahme und Zeit bleiben stehen, bis Senden oder Verwerfen. */
    Review,
}
