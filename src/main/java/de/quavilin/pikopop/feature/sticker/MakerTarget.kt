package de.quavilin.pikopop.feature.sticker

/**
 * Das Ziel der Werkstatt: ein bestehendes Pack oder ein neues.
 * [packId] == null heißt neues Pack.
 */
data class MakerTarget(val packId: String?, val label: String, val stickerCount: Int) {

    /**
     * Depends only on packId, so an existing pack with zero stickers is not new.
     */
    val isNewPack: Boolean get() = packId == null
}
