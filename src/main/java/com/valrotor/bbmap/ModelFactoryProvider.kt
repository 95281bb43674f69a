package com.valrotor.bbmap

import androidx.lifecycle.ViewModelProvider

/**
 * Supplies the saved-state factory for the [MainViewModel].
 */
internal class ModelFactoryProvider(val activity: MainActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // A new factory per call; null default args leave the handle with restored state only.
        return MainViewModelFactory(this, activity, null)
    }
}
