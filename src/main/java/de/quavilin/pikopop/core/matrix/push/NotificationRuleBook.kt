package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.KeywordWrite
import de.quavilin.pikopop.core.matrix.model.MasterRuleRead
import de.quavilin.pikopop.core.matrix.model.NotifySwitch
import de.quavilin.pikopop.core.matrix.model.RoomModeRead
import de.quavilin.pikopop.core.matrix.model.RoomNotifyMode
import de.quavilin.pikopop.core.matrix.model.RuleSetRead

/**
 * Reads and writes the account's push notification rules.
 */
interface NotificationRuleBook {
    /** Reads the account-wide rules as a [RuleSetRead]. */
    suspend fun read(): RuleSetRead

    /** Turns one global switch on or off. */
    suspend fun setSwitch(notifySwitch: NotifySwitch, enabled: Boolean): Result<Unit>

    /** Adds one keyword rule. */
    suspend fun addKeyword(keyword: String): KeywordWrite

    /** Removes one keyword rule by its id. */
    suspend fun removeKeyword(ruleId: String): KeywordWrite

    /** Reads one room's effective notification mode. */
    suspend fun roomMode(roomId: String, isEncrypted: Boolean, isOneToOne: Boolean): RoomModeRead

    /** Reads the master rule. */
    suspend fun masterRule(): MasterRuleRead

    /** Sets one room's notification mode. */
    suspend fun setRoomMode(roomId: String, mode: RoomNotifyMode): Result<Unit>

    /** Clears one room's own mode so it falls back to the default. */
    suspend fun restoreRoomDefault(roomId: String): Result<Unit>

    /** Sets the default mode for direct or for other rooms. */
    suspend fun setDefaultMode(direct: Boolean, mode: RoomNotifyMode): Result<Unit>

    /** Turns the master rule on or off. */
    suspend fun setMasterRuleEnabled(enabled: Boolean): Result<Unit>
}
