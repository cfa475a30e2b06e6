package de.quavilin.pikopop.feature.sticker

/** Ein Sticker, der beim Import ein Problem hatte, mit dem Grund dafür. */
data class ImportProblem(val name: String, val reason: String)
