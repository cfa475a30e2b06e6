package de.quavilin.pikopop.core.matrix.model

/**
 * How the poll discloses votes. [Disclosed] shows results while voting;
 * [Undisclosed] hides the distribution until the poll ends.
 */
enum class PollKind { Disclosed, Undisclosed }
