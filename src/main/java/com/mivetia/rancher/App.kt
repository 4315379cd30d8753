/*
 * Application that stores itself in a companion lateinit so code without a context can reach it,
 * and calls UmengUtils.initPush with itself at start.
 */
package com.mivetia.rancher

import android.app.Activity
import android.app.Application
import android.content.Context
import com.mivetia.rancher.utils.UmengUtils

/**
 * The Application: holds the app context for the helpers that have no other one, and the list
 * of open activities that BaseActivity keeps.
 */
class App : Application() {

    val activities: MutableList<Activity> = ArrayList()

    override fun onCreate() {
        super.onCreate()
        // Set before anything else runs here; getInstance or getAppContext called before onCreate
        // would throw, because the lateinit is still unset.
        instance = this
        UmengUtils.initPush(this)
    }

    /**
     * Finishes every open activity; a copy is walked because onDestroy removes each from the list.
     */
    fun finishAll() {
        ArrayList(activities).forEach { it.finish() }
    }

    companion object {
        private lateinit var instance: App

        fun getInstance(): App = instance

        fun getAppContext(): Context = instance.applicationContext
    }
}
