/*
 * Holds one saved MatrixSession. read returns it or null, write stores it, and clear removes it.
 */
package de.quavilin.pikopop.core.matrix

import de.quavilin.pikopop.core.matrix.model.MatrixSession

interface SessionStore {
    suspend fun read(): MatrixSession?
    suspend fun write(session: MatrixSession)
    suspend fun clear()
}
