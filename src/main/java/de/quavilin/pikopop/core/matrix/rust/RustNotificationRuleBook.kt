/*
 * Bridges the app's notification-settings interface to a Matrix account through two paths. The
 * per-room mode, default and switch operations go through the Rust SDK's notification settings,
 * wrapped by ffi into a Result. Keywords and the master rule go through the push-rule HTTP API
 * using the session's homeserver URL and access token. Each public method first resolves a session
 * or client through the providers and returns a refusal or failure value when either is absent.
 * Failures are reported as German user-facing messages, with messageOr supplying a fallback text.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.KeywordRule
import de.quavilin.pikopop.core.matrix.model.KeywordWrite
import de.quavilin.pikopop.core.matrix.model.MasterRuleRead
import de.quavilin.pikopop.core.matrix.model.MatrixSession
import de.quavilin.pikopop.core.matrix.model.NotifySwitch
import de.quavilin.pikopop.core.matrix.model.RoomModeRead
import de.quavilin.pikopop.core.matrix.model.RoomNotifyMode
import de.quavilin.pikopop.core.matrix.model.RuleSetRead
import de.quavilin.pikopop.core.matrix.push.KeywordCheck
import de.quavilin.pikopop.core.matrix.push.KeywordRules
import de.quavilin.pikopop.core.matrix.push.KeywordsRead
import de.quavilin.pikopop.core.matrix.push.MasterRule
import de.quavilin.pikopop.core.matrix.push.MasterRuleState
import de.quavilin.pikopop.core.matrix.push.NotificationRuleBook

import org.matrix.rustcomponents.sdk.Client
import org.matrix.rustcomponents.sdk.NotificationSettings

/**
 * Reads and writes the account's notification settings: the rule set, room modes,
 * defaults and switches through the Rust SDK's `NotificationSettings`, keywords and
 * the master rule through [MatrixPushRuleApi].
 */
class RustNotificationRuleBook(
    private val clientProvider: suspend () -> Client?,
    private val sessionProvider: suspend () -> MatrixSession?,
    private val pushRules: MatrixPushRuleApi,
) : NotificationRuleBook {

    override suspend fun read(): RuleSetRead {
        // The session is checked before the client, and either being absent yields NoSession
        // without any SDK call.
        val session = sessionProvider() ?: return RuleSetRead.NoSession
        val client = clientProvider() ?: return RuleSetRead.NoSession
        // Any failure from the ffi-wrapped read is turned into Failed carrying the error's message
        // or the generic read text; success wraps the rule set in Found.
        return ffi { readRules(client, session) }.fold(
            onSuccess = { RuleSetRead.Found(it) },
            onFailure = {
                RuleSetRead.Failed(it.messageOr("Die Benachrichtigungseinstellungen konnten nicht gelesen werden"))
            },
        )
    }

    override suspend fun roomMode(
        roomId: String,
        isEncrypted: Boolean,
        isOneToOne: Boolean,
    ): RoomModeRead {
        // Only a client is needed here, so a missing client gives Failed rather than a NoSession
        // result.
        val client = clientProvider()
            ?: return RoomModeRead.Failed("Die Benachrichtigungseinstellungen konnten nicht gelesen werden")
        return ffi { roomMode(client, roomId, isEncrypted, isOneToOne) }.fold(
            onSuccess = { it },
            onFailure = {
                RoomModeRead.Failed(it.messageOr("Die Benachrichtigungseinstellungen konnten nicht gelesen werden"))
            },
        )
    }

    /**
     * These four writes share write, which hands the client's NotificationSettings to the helper
     * as its receiver.
     */
    override suspend fun setRoomMode(roomId: String, mode: RoomNotifyMode): Result<Unit> =
        write { setRoomMode(this, roomId, mode) }

    override suspend fun restoreRoomDefault(roomId: String): Result<Unit> =
        write { restoreRoomDefault(this, roomId) }

    override suspend fun setDefaultMode(direct: Boolean, mode: RoomNotifyMode): Result<Unit> =
        write { setDefaultMode(this, direct, mode) }

    override suspend fun setSwitch(notifySwitch: NotifySwitch, enabled: Boolean): Result<Unit> =
        write { setSwitch(this, notifySwitch, enabled) }

    override suspend fun addKeyword(keyword: String): KeywordWrite {
        val session = sessionProvider()
            ?: return KeywordWrite.Refused("Die Einstellung konnte nicht gespeichert werden")
        // If the current keywords cannot be read, the specific reason is dropped and a generic
        // read message is returned instead.
        val existing = ffi { keywords(session) }.getOrElse {
            return KeywordWrite.Refused("Die Benachrichtigungseinstellungen konnten nicht gelesen werden")
        }
        // KeywordRules.check compares the new keyword with the existing rules and supplies the
        // rule id and keyword to store, so refused input never reaches the server.
        return when (val check = KeywordRules.check(keyword, existing)) {
            is KeywordCheck.Refused -> KeywordWrite.Refused(check.reason)
            is KeywordCheck.Allowed -> when (
                val added = pushRules.putContentRule(
                    session.homeserverUrl, session.accessToken, check.ruleId, check.keyword,
                )
            ) {
                // AlreadyGone is treated the same as Done, so this outcome never refuses the
                // keyword.
                PushRuleWrite.Done, PushRuleWrite.AlreadyGone -> KeywordWrite.Done
                is PushRuleWrite.Failed -> KeywordWrite.Refused(added.reason)
            }
        }
    }

    override suspend fun removeKeyword(ruleId: String): KeywordWrite {
        val session = sessionProvider()
            ?: return KeywordWrite.Refused("Die Einstellung konnte nicht gespeichert werden")
        // The rule id is sent as given, with no read of existing keywords first.
        return when (
            val deleted = offMainThread {
                pushRules.deleteContentRule(
                    session.homeserverUrl, session.accessToken, ruleId,
                )
            }
        ) {
            // A rule that is already gone counts as removed, so removing the same keyword twice
            // still reports Done.
            PushRuleWrite.Done, PushRuleWrite.AlreadyGone -> KeywordWrite.Done
            is PushRuleWrite.Failed -> KeywordWrite.Refused(deleted.reason)
        }
    }

    override suspend fun masterRule(): MasterRuleRead {
        val session = sessionProvider() ?: return MasterRuleRead.NoSession
        return offMainThread {
            // The whole ruleset is fetched and MasterRule.read decides the state from the raw
            // body; an unreadable body becomes a generic read failure.
            when (val read = pushRules.rules(session.homeserverUrl, session.accessToken)) {
                is PushRulesRead.Failed -> MasterRuleRead.Failed(read.reason)
                is PushRulesRead.Found -> when (MasterRule.read(read.body)) {
                    MasterRuleState.Open -> MasterRuleRead.Open
                    MasterRuleState.Muted -> MasterRuleRead.Muted
                    MasterRuleState.Unreadable ->
                        MasterRuleRead.Failed("Die Benachrichtigungseinstellungen konnten nicht gelesen werden")
                }
            }
        }
    }

    /**
     * A missing session is reported as a failed Result with the same message write uses.
     */
    override suspend fun setMasterRuleEnabled(enabled: Boolean): Result<Unit> {
        val session = sessionProvider()
            ?: return Result.failure(IllegalStateException("Die Einstellung konnte nicht gespeichert werden"))
        return when (
            val written = offMainThread {
                // The master rule is addressed by its kind, override, and its id, .m.rule.master,
                // as in Matrix push rules.
                pushRules.setRuleEnabled(
                    session.homeserverUrl, session.accessToken,
                    "override", ".m.rule.master", enabled,
                )
            }
        ) {
            // AlreadyGone is accepted as success here too, so the caller sees no difference from
            // Done.
            PushRuleWrite.Done, PushRuleWrite.AlreadyGone -> Result.success(Unit)
            is PushRuleWrite.Failed -> Result.failure(IllegalStateException(written.reason))
        }
    }

    /**
     * The account's keyword rules, read from the push ruleset; throws when the rules
     * cannot be fetched or read.
     */
    internal suspend fun keywords(session: MatrixSession): List<KeywordRule> {
        // Both the fetch failure and an unreadable body are raised through error as
        // IllegalStateException, so callers get one failure path.
        val ruleset = when (val read = pushRules.rules(session.homeserverUrl, session.accessToken)) {
            is PushRulesRead.Found -> KeywordRules.read(read.body)
            is PushRulesRead.Failed -> error(read.reason)
        }
        return when (ruleset) {
            is KeywordsRead.Found -> ruleset.keywords
            is KeywordsRead.Unreadable -> error(ruleset.reason)
        }
    }

    /**
     * The client lookup sits inside ffi so a missing client becomes a failed Result instead of an
     * early return, and every failure is rewrapped as IllegalStateException with a fallback
     * message.
     */
    private suspend fun write(block: suspend NotificationSettings.() -> Unit): Result<Unit> {
        val written: Result<Unit> = ffi {
            val client = clientProvider()
                ?: error("Die Einstellung konnte nicht gespeichert werden")
            client.getNotificationSettings().block()
        }
        return written.fold(
            onSuccess = { Result.success(Unit) },
            onFailure = {
                Result.failure(IllegalStateException(it.messageOr("Die Einstellung konnte nicht gespeichert werden")))
            },
        )
    }

    private companion object {
        const val ENCRYPTED = true
    }
}
