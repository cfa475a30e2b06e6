/*
 * Forwards the chosen room string unchanged to AppStateViewModel.onShareRoomChosen.
 */
package de.quavilin.pikopop

internal class ShareRoomChosenCallback(private val viewModel: AppStateViewModel) : (String) -> Unit {
    override fun invoke(room: String) {
        viewModel.onShareRoomChosen(room)
    }
}
