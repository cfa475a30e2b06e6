package de.quavilin.pikopop.core.matrix.model

/** Outcome of one back-pagination request. [START_REACHED] means no older history exists. */
enum class BackPagination { MORE_AVAILABLE, START_REACHED }
