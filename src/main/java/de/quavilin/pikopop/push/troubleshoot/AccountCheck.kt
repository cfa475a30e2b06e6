/*
 * Turns the server's master push rule, as read through the rule book, into the verdict for the
 * account stage of the troubleshooter.
 */
package de.quavilin.pikopop.push.troubleshoot

import de.quavilin.pikopop.core.matrix.model.MasterRuleRead
import de.quavilin.pikopop.core.matrix.push.NotificationRuleBook

/**
 * Checks whether the user's account is muted on the server by the master push rule.
 */
class AccountCheck(private val ruleBook: NotificationRuleBook) : TroubleshootCheck {

    override val step: TroubleshootStep = TroubleshootStep.Account

    /**
     * Each of the four reads maps to one verdict. Only a muted master rule offers a fix, because
     * disabling that rule is the remedy. A failed read passes its own reason on as the finding.
     */
    override suspend fun run(): CheckVerdict = when (val read = ruleBook.masterRule()) {
        MasterRuleRead.Open -> CheckVerdict.Passed("Dein Konto ist auf dem Server nicht stummgeschaltet.")

        MasterRuleRead.Muted -> CheckVerdict.Failed(
            finding = "Dein Konto ist auf dem Server komplett stummgeschaltet, kein Ger\u00e4t bekommt einen Push.",
            fix = TroubleshootFix.DisableMasterRule,
        )

        is MasterRuleRead.Failed -> CheckVerdict.Failed(read.reason, fix = null)

        // Without a session there is no account to check, so this fails and offers no fix.
        MasterRuleRead.NoSession -> CheckVerdict.Failed(
            finding = "Kein Konto angemeldet.",
            fix = null,
        )
    }
}
