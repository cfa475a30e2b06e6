package de.quavilin.pikopop.core.matrix.push

/**
 * Zustand der Master-Regel, wie [MasterRule.read] ihn liest.
 */
enum class MasterRuleState { Muted, Open, Unreadable }
