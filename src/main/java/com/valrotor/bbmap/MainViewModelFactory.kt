/*
 * Backs saved-state view model creation for the main screen, reaching the activity through the
 * provider it is given.
 */
package com.valrotor.bbmap

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Creates the [MainViewModel] with the activity's application and a saved state handle.
 */
internal class MainViewModelFactory(private val provider: ModelFactoryProvider, owner: SavedStateRegistryOwner, defaultArgs: Bundle?) :
    AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // The key and modelClass are ignored, so every request yields a MainViewModel, cast
        // unchecked to T.
        return MainViewModel(provider.activity.application, handle) as T
    }
}
