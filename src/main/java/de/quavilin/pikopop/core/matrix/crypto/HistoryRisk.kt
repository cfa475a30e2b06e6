package de.quavilin.pikopop.core.matrix.crypto

enum class HistoryRisk {
    /** A key backup exists — the history is restorable from the backup. */
    Safe,

    /** No backup, but the user has other sessions — history survives there only. */
    OnlyOnOtherSessions,

    /** No backup and this is the last session — the history is lost. */
    LostForever,

    /** The backup state is unknown — treat as unknown, never as safe. */
    Unknown,
}
