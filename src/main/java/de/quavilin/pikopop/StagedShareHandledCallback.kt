/*
 * Function object that tells AppStateViewModel the staged share was handled.
 */
package de.quavilin.pikopop

internal class StagedShareHandledCallback(private val viewModel: AppStateViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onStagedShareHandled()
    }
}
