/*
 * Function object that tells AppStateViewModel the share was abandoned.
 */
package de.quavilin.pikopop

internal class ShareAbandonedCallback(private val viewModel: AppStateViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onShareAbandoned()
    }
}
