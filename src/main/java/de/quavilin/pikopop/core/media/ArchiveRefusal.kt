package de.quavilin.pikopop.core.media

/** Why an archive was refused as a whole. */
enum class ArchiveRefusal { Unreadable, TooManyEntries, TooLarge }
