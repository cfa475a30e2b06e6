package de.quavilin.pikopop.push.troubleshoot

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class TroubleshootRunnerTest {
    private fun check(step: TroubleshootStep, verdict: CheckVerdict) = object : TroubleshootCheck {
        override val step = step

        override suspend fun run() = verdict
    }

    @Test
    fun aStepWhosePrerequisiteFailedOrWasSkippedIsSkipped() = runBlocking {
        val passed = CheckVerdict.Passed("ok")
        val states = linkedMapOf<TroubleshootStep, CheckState>()
        TroubleshootRunner.run(
            listOf(
                check(TroubleshootStep.Display, passed),
                check(TroubleshootStep.Distributor, CheckVerdict.Failed("kein Verteiler", TroubleshootFix.EnablePush)),
                check(TroubleshootStep.Gateway, passed),
                check(TroubleshootStep.Pusher, passed),
                check(TroubleshootStep.TestNotification, passed),
            ),
        ) { step, state -> states[step] = state }

        assertEquals(
            mapOf(
                TroubleshootStep.Display to CheckState.Done(passed),
                TroubleshootStep.Distributor to CheckState.Done(CheckVerdict.Failed("kein Verteiler", TroubleshootFix.EnablePush)),
                TroubleshootStep.Gateway to CheckState.Skipped(waitsFor = TroubleshootStep.Distributor),
                TroubleshootStep.Pusher to CheckState.Skipped(waitsFor = TroubleshootStep.Gateway),
                TroubleshootStep.TestNotification to CheckState.Done(passed),
            ),
            states,
        )
    }
}
