/*
 * Tests RecoveryPresenter, VerificationPresenter and the sign-out text of SecurityUiState against
 * hand-written fakes. FakeVerification records each call's name in order and lets a test push
 * verification steps. FakeSecurity hands out that fake and records recovery keys, and
 * FakePreferences keeps the last recovery-key check time. With UnconfinedTestDispatcher the
 * presenters react to each emitted step, so the assertions right after an emit see its effect.
 */
package de.quavilin.pikopop.feature.security

import de.quavilin.pikopop.core.matrix.SecurityPreferences
import de.quavilin.pikopop.core.matrix.SecurityRepository
import de.quavilin.pikopop.core.matrix.SessionVerification
import de.quavilin.pikopop.core.matrix.crypto.LogoutSafety
import de.quavilin.pikopop.core.matrix.model.BackupUploadProgress
import de.quavilin.pikopop.core.matrix.model.DeviceTrustState
import de.quavilin.pikopop.core.matrix.model.IncomingVerification
import de.quavilin.pikopop.core.matrix.model.KeyBackupStatus
import de.quavilin.pikopop.core.matrix.model.MemberTrust
import de.quavilin.pikopop.core.matrix.model.OtherSessions
import de.quavilin.pikopop.core.matrix.model.OwnDevice
import de.quavilin.pikopop.core.matrix.model.RecoveryKey
import de.quavilin.pikopop.core.matrix.model.RecoveryOutcome
import de.quavilin.pikopop.core.matrix.model.SecurityState
import de.quavilin.pikopop.core.matrix.model.SessionVerificationStatus
import de.quavilin.pikopop.core.matrix.model.VerificationEmoji
import de.quavilin.pikopop.core.matrix.model.VerificationStep
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class SecurityFlowTest {

    private class FakeVerification : SessionVerification {
        /**
         * replay = 1 gives the last emitted step to a collector that subscribes later.
         */
        val steps = MutableSharedFlow<VerificationStep>(replay = 1)
        /**
         * Call names in order. The tests compare the whole list, so an extra or missing call fails
         * them.
         */
        val calls = mutableListOf<String>()
        override fun steps() = steps
        override suspend fun acknowledge(request: IncomingVerification) = call("acknowledge")
        /**
         * Records "request" first and only then emits Requested.
         */
        override suspend fun requestOwnSession() = call("request").also { steps.emit(VerificationStep.Requested) }
        override suspend fun requestUser(userId: String) = call("requestUser")
        override suspend fun accept() = call("accept")
        override suspend fun decline() = call("decline")
        override suspend fun cancel() = call("cancel")
        override suspend fun startSas() = call("startSas")
        override suspend fun approve() = call("approve")
        override suspend fun declineMatch() = call("declineMatch")
        override fun close() { calls += "close" }
        /**
         * Every fake call succeeds.
         */
        private fun call(name: String): Result<Unit> { calls += name; return Result.success(Unit) }
    }

    private class FakeSecurity(val verification: FakeVerification = FakeVerification()) : SecurityRepository {
        /**
         * Keys passed to recoverWithKey; an empty list shows the repository was never asked.
         */
        val restoredWith = mutableListOf<RecoveryKey>()
        /**
         * Always one unverified session, with other sessions available.
         */
        override fun observeSecurityState() = flowOf(
            SecurityState(session = SessionVerificationStatus.Unverified, otherSessions = OtherSessions.Available),
        )
        override suspend fun enableRecovery(onProgress: (BackupUploadProgress) -> Unit) = RecoveryOutcome.Restored
        override suspend fun recoverWithKey(key: RecoveryKey): RecoveryOutcome { restoredWith += key; return RecoveryOutcome.Restored }
        override suspend fun resetRecoveryKey() = RecoveryOutcome.Restored
        override suspend fun disableRecovery() = Result.success(Unit)
        override suspend fun openSessionVerification() = Result.success<SessionVerification>(verification)
        override suspend fun loadOwnDevices() = Result.success(emptyList<OwnDevice>())
        override suspend fun memberTrust(userId: String): MemberTrust? = null
    }

    private class FakePreferences : SecurityPreferences {
        /**
         * Starts null; recordRecoveryKeyCheck stores the time it is given.
         */
        val checkedAt = MutableStateFlow<Long?>(null)
        override fun sendPublicReadReceipts() = flowOf(true)
        override suspend fun setSendPublicReadReceipts(enabled: Boolean) = Unit
        override fun warnAboutUnverifiedSessions() = flowOf(false)
        override suspend fun setWarnAboutUnverifiedSessions(enabled: Boolean) = Unit
        override fun recoveryKeyCheckedAtMillis() = checkedAt
        override suspend fun recordRecoveryKeyCheck(atMillis: Long) { checkedAt.value = atMillis }
    }

    /**
     * "EsTc-1234" is rejected as MALFORMED without calling recoverWithKey. A key in eight groups
     * of four characters reaches the repository once, marks the state restored and takes the check
     * time 42 from the injected clock.
     */
    @Test
    fun restoreRejectsMalformedKeysWithoutAskingTheServer() = runTest(UnconfinedTestDispatcher()) {
        val repository = FakeSecurity()
        val presenter = RecoveryPresenter(repository, FakePreferences(), backgroundScope) { 42L }

        presenter.onEnteredChanged("EsTc-1234")
        presenter.onRestore()
        assertEquals(RecoveryPresenter.MALFORMED, presenter.state.value.error)
        assertTrue(repository.restoredWith.isEmpty())

        presenter.onEnteredChanged("EsTc 9PgH pKs8 Jw7c 3Tn1 bVqy XzLm 4AaD")
        presenter.onRestore()
        assertEquals(1, repository.restoredWith.size)
        assertTrue(presenter.state.value.restored)
        assertEquals(42L, presenter.state.value.lastCheckedAtMillis)
    }

    @Test
    fun ownRequestGoesFromAcceptToEmojisToVerified() = runTest(UnconfinedTestDispatcher()) {
        val verification = FakeVerification()
        val presenter = VerificationPresenter(FakeSecurity(verification), backgroundScope)

        // onStart asks to verify the own session, recorded as "request".
        presenter.onStart()
        // Once the other side accepts, the presenter calls startSas on its own; no accept call is
        // made.
        verification.steps.emit(VerificationStep.Accepted)
        assertTrue("the emoji exchange starts once the other side accepts", "startSas" in verification.calls)

        // One emoji to compare and an empty second list make canCompare true.
        verification.steps.emit(VerificationStep.Compare(listOf(VerificationEmoji("🐶", "Hund")), emptyList()))
        assertTrue(presenter.state.value.canCompare)
        presenter.onEmojisMatch()
        verification.steps.emit(VerificationStep.Verified)
        // Exactly three calls, so no accept, decline or cancel happened along the way.
        assertEquals(listOf("request", "startSas", "approve"), verification.calls)
        assertEquals(VerificationCelebration.SessionVerified, presenter.state.value.celebration)
    }

    @Test
    fun leavingARunningExchangeCancelsAndClosesIt() = runTest(UnconfinedTestDispatcher()) {
        val verification = FakeVerification()
        val presenter = VerificationPresenter(FakeSecurity(verification), backgroundScope)
        presenter.onStart()
        // A Compare step with no emojis and the numbers 1, 2, 3.
        verification.steps.emit(VerificationStep.Compare(emptyList(), listOf(1, 2, 3)))

        // A mismatch sends declineMatch. The Cancelled step that follows leaves no celebration and
        // stops running.
        presenter.onEmojisDoNotMatch()
        verification.steps.emit(VerificationStep.Cancelled)
        assertNull(presenter.state.value.celebration)
        assertFalse(presenter.state.value.running)

        // Requested starts a running exchange again. The scope's Job is then cancelled, and
        // onLeave still records cancel and close.
        verification.steps.emit(VerificationStep.Requested)
        backgroundScope.coroutineContext[kotlinx.coroutines.Job]!!.cancel()
        presenter.onLeave()
        assertEquals(listOf("request", "declineMatch", "cancel", "close"), verification.calls)
    }

    /**
     * With backup enabled, the text only names the device. With backup disabled, it adds
     * LogoutSafety.OTHER_SESSIONS. Without a pending device there is no text.
     */
    @Test
    fun signingOutAnotherDeviceNeverTalksOfWipingThisOne() {
        val other = OwnDevice("PHONE", "Telefon", null, isThisDevice = false, trust = DeviceTrustState.Verified)
        val backedUp = SecurityUiState(security = SecurityState(backup = KeyBackupStatus.Enabled), pendingSignOut = other)
        assertEquals("„Telefon“ abmelden.", backedUp.signOutMessage)

        // Before the device list has loaded, this session still stays: never "lost forever".
        val noBackup = SecurityUiState(security = SecurityState(backup = KeyBackupStatus.Disabled), pendingSignOut = other)
        assertEquals("„Telefon“ abmelden. ${LogoutSafety.OTHER_SESSIONS}", noBackup.signOutMessage)
        assertNull(SecurityUiState(pendingSignOut = null).signOutMessage)
    }
}
