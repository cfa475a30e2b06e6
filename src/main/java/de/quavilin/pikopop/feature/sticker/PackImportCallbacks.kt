package de.quavilin.pikopop.feature.sticker

import java.io.InputStream

/** Alle Aktionen der Importseite, gebündelt. */
data class PackImportCallbacks(
    val onClose: () -> Unit,
    /** Das gewählte Archiv: sein Name und eine Funktion, die es öffnet. */
    val onArchivePicked: (label: String, read: () -> InputStream?) -> Unit,
    val onPackNameChanged: (String) -> Unit,
    val onImport: () -> Unit,
    val onErrorAcknowledged: () -> Unit,
)
