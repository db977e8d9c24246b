/*
 * Runs once at process start, before any activity or service. It stores the application context in
 * the companion and creates the low-importance channel that the service's foreground notification
 * is posted on. The companion's state is process-wide and lives until the process ends, so
 * appContext() and appVersion() work only after onCreate has run. keepWifiOn is a flag shared with
 * the service, and tagPrefix is set by initConfig and cleared by releaseConfig.
 */
package com.belnozo.mobile.tss.m10_ethcradle_service.application

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.belnozo.mobile.tss.m10_ethcradle_service.R

/**
 * Keeps the application context for the helpers, registers the notification channel that
 * NotificationHelper posts to and holds the service's shared flags.
 */
class MyApp : Application() {
    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        // MyServiceTest asserts that the foreground notification uses this exact channel id, so
        // the two strings must stay equal.
        val channel = NotificationChannel("M10 Ethernet Cradle", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }

    /** Works on any instance: the version is read through the kept application context. */
    fun appVersion(): String {
        val appCtx = appContext()
        return appCtx.packageManager.getPackageInfo(appCtx.packageName, 0).versionName
    }

    object Timing {
        /** Milliseconds between two cradle checks. */
        const val period = 1000L
    }

    companion object {
        /**
         * lateinit: reading it through appContext() before onCreate throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var context: Context
        private var tagPrefix: String? = null

        /** Starts true so that the service's first check leaves Wi-Fi on. */
        var keepWifiOn = true

        fun appContext(): Context = context

        fun initConfig() {
            tagPrefix = "EthCradle"
        }

        fun releaseConfig() {
            tagPrefix = null
        }

        /**
         * String? plus String turns a null prefix into the text "null". Before initConfig or after
         * releaseConfig, logTag("Svc") gives "nullSvc"; after initConfig it gives "EthCradleSvc".
         */
        fun logTag(name: String): String = tagPrefix + name
    }
}
