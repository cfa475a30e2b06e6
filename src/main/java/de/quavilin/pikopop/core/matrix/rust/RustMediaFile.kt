package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.MediaFile

import org.matrix.rustcomponents.sdk.MediaFileHandle

/** Eine Mediendatei des SDK; [close] gibt das zugrunde liegende Handle frei. */
class RustMediaFile private constructor(
    private val handle: MediaFileHandle,
    override val path: String,
) : MediaFile {

    /**
     * Frees the handle; path remains the string read at creation.
     */
    override fun close() = handle.destroy()

    companion object {
        /** Lässt sich der Pfad nicht lesen, wird das Handle freigegeben und der Fehler weitergereicht. */
        fun of(handle: MediaFileHandle): RustMediaFile = try {
            RustMediaFile(handle, handle.path())
        } catch (failure: Throwable) {
            // No RustMediaFile exists yet to close it, so the handle is freed here.
            handle.destroy()
            throw failure
        }
    }
}
