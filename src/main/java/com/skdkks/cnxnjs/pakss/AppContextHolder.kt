package com.skdkks.cnxnjs.pakss

import android.app.Application
import android.content.Context

/**
 * The Application: keeps the app context for code that has none at hand.
 */
class AppContextHolder : Application() {

    companion object {
        lateinit var instance: AppContextHolder

        fun getAppContext(): Context = instance.applicationContext
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
