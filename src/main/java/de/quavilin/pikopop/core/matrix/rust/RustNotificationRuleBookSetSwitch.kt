/*
 * Routes a NotifySwitch to its own setter on the SDK's NotificationSettings. The when is
 * exhaustive, so the result is whatever the chosen setter returns.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.NotifySwitch
import org.matrix.rustcomponents.sdk.NotificationSettings

/** Schaltet einen globalen Schalter per SDK-Setter. */
internal suspend fun setSwitch(settings: NotificationSettings, notifySwitch: NotifySwitch, enabled: Boolean) =
    when (notifySwitch) {
        NotifySwitch.UserMention -> settings.setUserMentionEnabled(enabled)
        NotifySwitch.RoomMention -> settings.setRoomMentionEnabled(enabled)
        NotifySwitch.Invitation -> settings.setInviteForMeEnabled(enabled)
    }
