package lib.inject.android.viewmodel.ext.owner

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

object ViewModelUtil {
    /** The Koin view model of [clazz] for [owner]. */
    fun <T : ViewModel> create(owner: ComponentCallbacks, clazz: KClass<T>, qualifier: Qualifier?, parameters: ParametersDefinition?): T =
        owner.getViewModel(qualifier, clazz, parameters = parameters)
}
