/*
 * Forwards each share problem string unchanged to AppStateViewModel.onShareProblem.
 */
package de.quavilin.pikopop

internal class ShareProblemCallback(private val viewModel: AppStateViewModel) : (String) -> Unit {
    override fun invoke(problem: String) {
        viewModel.onShareProblem(problem)
    }
}
