/*
 * Forwards each changed share query unchanged to AppStateViewModel.onShareQueryChanged.
 */
package de.quavilin.pikopop

internal class ShareQueryChangedCallback(private val viewModel: AppStateViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.onShareQueryChanged(query)
    }
}
