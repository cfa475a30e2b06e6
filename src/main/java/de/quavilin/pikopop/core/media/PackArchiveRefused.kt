package de.quavilin.pikopop.core.media

/** The archive says no, and says why. */
class PackArchiveRefused(val refusal: ArchiveRefusal) : Exception(ArchiveTexts.refusal(refusal))
