/*
 * A single shared instance builds the landscape screens' view models, each around YoModel's
 * showcase repository.
 */
package yo.host.ui.landscape

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import viewmodel.LandscapeOrganizerViewModel
import yo.lib.mp.model.YoModel

/**
 * Makes the landscape screens' view models on the app's model.
 */
class LandscapeViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any other requested class throws instead of returning a wrong type.
        if (modelClass == LandscapeOrganizerViewModel::class.java) return LandscapeOrganizerViewModel(YoModel.showcaseRepo) as T
        throw IllegalArgumentException("Unknown view model $modelClass")
    }

    companion object {
        val instance = LandscapeViewModelFactory()
    }
}
