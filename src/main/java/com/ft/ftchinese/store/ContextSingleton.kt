/*
 * Creates one T per application context, and creates it again when getInstance is handed a
 * different application context. The synchronized getInstance makes concurrent first callers share
 * a single creation.
 */
package com.ft.ftchinese.store

import android.content.Context

/**
 * One instance per application context, for the stores' companions.
 */
open class ContextSingleton<T>(private val create: (Context) -> T) {
    private var app: Context? = null
    private var instance: T? = null

    @Synchronized
    fun getInstance(context: Context): T {
        val appContext = context.applicationContext
        if (app !== appContext || instance == null) {
            app = appContext
            instance = create(appContext)
        }
        return instance!!
    }
}
