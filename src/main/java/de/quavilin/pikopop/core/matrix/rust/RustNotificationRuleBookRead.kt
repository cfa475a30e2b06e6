/*
 * Builds a NotificationRuleSet from one SDK settings object: default modes for group and direct
 * rooms, three mention and invite switches, and the session's keywords.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.MatrixSession
import de.quavilin.pikopop.core.matrix.model.NotificationRuleSet
import de.quavilin.pikopop.core.matrix.model.NotifySwitch
import org.matrix.rustcomponents.sdk.Client

internal suspend fun RustNotificationRuleBook.readRules(client: Client, session: MatrixSession): NotificationRuleSet {
    val settings = client.getNotificationSettings()
    val keywords = keywords(session)
    // Only encrypted defaults are read (first argument true); the second argument picks group
    // rooms (false) or one-to-one rooms (true).
    val defaultsGroup = settings.getDefaultRoomNotificationMode(true, false).toDomain()
    val defaultsDirect = settings.getDefaultRoomNotificationMode(true, true).toDomain()
    return NotificationRuleSet(
        defaultsGroup,
        defaultsDirect,
        mapOf(
            NotifySwitch.UserMention to settings.isUserMentionEnabled(),
            NotifySwitch.RoomMention to settings.isRoomMentionEnabled(),
            NotifySwitch.Invitation to settings.isInviteForMeEnabled(),
        ),
        keywords,
    )
}
