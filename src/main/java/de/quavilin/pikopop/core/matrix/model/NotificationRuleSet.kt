package de.quavilin.pikopop.core.matrix.model

/**
 * The notification settings: the room defaults, the global switches and the keyword rules.
 */
data class NotificationRuleSet(
    val groupDefault: RoomNotifyMode,
    val directDefault: RoomNotifyMode,
    val switches: Map<NotifySwitch, Boolean>,
    val keywords: List<KeywordRule>,
)
