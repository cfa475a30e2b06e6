package de.quavilin.pikopop.core.media

/** Which budget a picture exceeded. */
enum class BudgetBreach {
    /**
     * Names only which limit was exceeded, not by how much.
     */
    Bytes,
    Pixels,
    Frames,
}
