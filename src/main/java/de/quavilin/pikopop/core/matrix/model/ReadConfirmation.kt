package de.quavilin.pikopop.core.matrix.model

/** Read confirmations of one message. */
data class ReadConfirmation(
    val readers: List<ReadReceipt>,
) {
    /** Human label naming up to two readers, otherwise their count. */
    val label: String
        get() = when (readers.size) {
            // An empty reader list falls to the count branch, giving "0 Personen"; three or more
            // readers show only the count.
            1 -> "Gelesen von ${readers.single().displayName}"
            2 -> "Gelesen von ${readers[0].displayName} und ${readers[1].displayName}"
            else -> "Gelesen von ${readers.size} Personen"
        }
}
