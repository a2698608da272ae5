package com.skdkks.cnxnjs.pakss

import android.app.Application
import android.content.Context
import com.app.filesync.CameraRepository
import com.app.filesync.CardScanViewModel
import com.solvolia.nskks.okskd.nosjs.dsoks.NoteDatabase
import app.data.source.remote.dao.NoteDao
import app.di.cache.modules.ModuleDefinitions
import com.app.filesync.FeedbackViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * The Application: keeps the app context for code that has none at hand and starts Koin with the
 * app's view models and repositories.
 */
class AppContextHolder : Application() {

    companion object {
        /**
         * Set in onCreate. Reading it before the Application is created throws.
         */
        lateinit var instance: AppContextHolder

        /**
         * The application context lives as long as the process, so holding it keeps no screen
         * alive.
         */
        fun getAppContext(): Context = instance.applicationContext
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // One container per Application: a new Application (as in each test) replaces the last.
        stopKoin()
        startKoin {
            androidContext(this@AppContextHolder)
            modules(module {
                // The second dependency is resolved from this same container.
                single { CameraRepository(NoteDatabase.getInstance().fileDao(), get()) }
                viewModel { CardScanViewModel(get()) }
                // Adds its definitions to this module.
                ModuleDefinitions(this)
                single { NoteDao() }
                // Each screen that asks gets its own FeedbackViewModel.
                viewModel { FeedbackViewModel(get()) }
            })
        }
    }

    /**
     * Called once the user agrees to the privacy policy on first launch; nothing the app starts
     * waits for that consent beyond what SplashActivity itself begins.
     */
    fun init() {}
}
