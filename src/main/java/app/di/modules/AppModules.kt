/*
 * Wires Koin dependencies: each view model gets its constructor argument resolved by type, and
 * every repository gets the same AppDataSource instance.
 */
package app.di.modules

import app.data.repository.AppRepository
import app.data.repository.HomeRepository
import app.data.repository.InstallAppRepository
import app.data.repository.MainRepository
import app.data.repository.source.AppDataSource
import com.teltanix.rertyh.AppViewModel
import com.teltanix.rertyh.HomeViewModel
import com.teltanix.rertyh.InstallAppViewModel
import com.teltanix.rertyh.MainViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

// View models, each built on its repository
private val viewModelModule = module {
    // Each get() resolves by parameter type when the view model is first requested; a missing
    // definition fails then, not at startup.
    viewModel { MainViewModel(get()) }
    viewModel { AppViewModel(get()) }
    viewModel { InstallAppViewModel(get()) }
    viewModel { HomeViewModel(get()) }
}

// Shared data source and the repositories that use it
private val repositoryModule = module {
    // single builds one instance on first request and reuses it afterwards.
    single { AppDataSource() }
    single { MainRepository(get()) }
    single { AppRepository(get()) }
    single { InstallAppRepository(get()) }
    single { HomeRepository(get()) }
}

/**
 * Both modules must be loaded together, because the view models resolve their arguments from
 * repositoryModule.
 */
val AppModules: List<Module> = listOf(viewModelModule, repositoryModule)
