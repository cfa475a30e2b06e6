package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.RoomNotifyMode
import de.quavilin.pikopop.core.matrix.push.NotificationModeText

/** Die Benachrichtigung eines Raums. */
sealed interface RoomNotificationUiState {
    /**
     * Set by open before the read runs.
     */
    data object Loading : RoomNotificationUiState

    /**
     * [accountDefault] ist die Standardstufe des Kontos fuer diesen Raumtyp, damit eine
     * Ausweichstufe nie als fest gesetzte Raumregel erscheint.
     */
    data class Ready(
        val mode: RoomNotifyMode,
        val isDefault: Boolean,
        val accountDefault: RoomNotifyMode,
        val problem: String? = null,
    ) : RoomNotificationUiState {
        /**
         * A room following the default shows the account level, not mode, so a fallback never
         * reads as its own rule.
         */
        val label: String
            get() =
                if (isDefault) NotificationModeText.followsDefault(accountDefault)
                else NotificationModeText.ownRule(mode)
    }

    /** Die Einstellung liess sich nicht lesen. */
    data class Failed(val reason: String) : RoomNotificationUiState
}
