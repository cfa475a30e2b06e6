package de.quavilin.pikopop.core.matrix.rust

import java.io.File

/**
 * Verzeichnisse für den dauerhaften Speicher und den Zwischenspeicher des Matrix-Clients.
 */
class MatrixStorePaths(
  val dataDirectory: File,
  val cacheDirectory: File,
) {

  /** Erstellt beide Verzeichnisse, falls sie noch nicht bestehen. */
  fun prepare() {
    dataDirectory.mkdirs()
    cacheDirectory.mkdirs()
  }

  /** Löscht beide Verzeichnisse samt Inhalt. */
  fun wipe() {
    // Results are ignored, so the cache is still deleted if deleting the data directory fails.
    dataDirectory.deleteRecursively()
    cacheDirectory.deleteRecursively()
  }
}
