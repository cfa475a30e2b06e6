package de.quavilin.pikopop.core.media

/**
 * The sticker limits: edge ≤ 512 px, ≤ 256 KiB. The server can still refuse the upload for its
 * own smaller cap, which is checked too when it is known.
 */
object StickerLimits {
    const val MAX_EDGE = 512
    /**
     * This is 262,144 bytes. Messages divide by 1024 and truncate, so 262,145 bytes reads as 256
     * KB against 256 KB.
     */
    const val SIZE_BUDGET = 256L * 1024

    /** Whether the server's own ceiling is known. */
    fun knowsServerLimit(serverMaxBytes: Long?): Boolean = serverMaxBytes != null && serverMaxBytes > 0

    /**
     * The sticker's verdict: edge first, then bytes against the client budget and, when the
     * server's ceiling is known, against that. Null means the sticker fits.
     */
    fun check(
        edge: Int,
        bytes: Long,
        serverMaxBytes: Long?,
        budget: Long = SIZE_BUDGET,
    ): LimitBreach? = when {
        // Only the first breach found is returned, so an over-wide sticker reports TooWide even if
        // it is also too heavy.
        edge > MAX_EDGE -> LimitBreach.TooWide(edge, MAX_EDGE)
        bytes > budget -> LimitBreach.TooManyBytes(bytes, budget)
        // knowsServerLimit has already excluded null; zero or negative caps count as unknown. A
        // server cap above the budget never fires here.
        knowsServerLimit(serverMaxBytes) && bytes > serverMaxBytes!! ->
            LimitBreach.OverServerLimit(bytes, serverMaxBytes)
        else -> null
    }

    /** The German line for each breach. */
    fun message(breach: LimitBreach): String = when (breach) {
        is LimitBreach.TooWide -> "Der Sticker ist ${breach.edge} px breit, erlaubt sind ${breach.max} px"
        is LimitBreach.TooManyBytes -> "Der Sticker ist ${breach.bytes / 1024} KB groß, erlaubt sind ${breach.budget / 1024} KB"
        is LimitBreach.OverServerLimit ->
            "Der Server nimmt höchstens ${breach.serverMax / 1024} KB, der Sticker ist ${breach.bytes / 1024} KB"
    }
}
