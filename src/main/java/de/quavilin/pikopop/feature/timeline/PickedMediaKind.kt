package de.quavilin.pikopop.feature.timeline

/** What a picked file is treated as. */
enum class PickedMediaKind { Image, Video }
