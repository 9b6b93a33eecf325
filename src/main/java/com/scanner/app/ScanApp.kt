/*
 * Application start-up: stores the instance for getInstance, sets the default pull-to-refresh
 * header and starts Koin with the shared modules plus one repository and two view models.
 */
package com.scanner.app

import android.app.Application
import app.di.modules.AppModules
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.teltanix.rertyh.CameraViewModel
import com.teltanix.rertyh.FeedbackViewModel
import data.repository.CameraRepository
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

class ScanApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Set before any SmartRefreshLayout is built, so every layout gets a ClassicsHeader.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        startKoin {
            androidContext(this@ScanApp)
            modules(AppModules + module {
                single { CameraRepository(androidContext()) }
                // get() resolves CameraViewModel's argument from the graph, which holds the single
                // CameraRepository defined above.
                viewModel { CameraViewModel(get()) }
                viewModel { FeedbackViewModel() }
            })
        }
    }

    /** Called once the privacy terms are agreed: starts the third-party SDKs (the ad stand-in needs no set-up). */
    fun initSdk() {}

    companion object {
        /**
         * Because this is lateinit, getInstance throws if it is called before onCreate has run.
         */
        private lateinit var instance: ScanApp

        @JvmStatic
        fun getInstance(): ScanApp = instance
    }
}
