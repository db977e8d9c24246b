/*
 * A foreground service watches whether the device sits in the cradle and reconfigures Wi-Fi when
 * that changes. onCreate loads a custom SSID, password and two behaviour flags from shared
 * preferences into companion fields. onStartCommand starts a Timer whose task posts each check to
 * the service's Handler. Each check compares the cradle manager's state with the stored last
 * state: on correct insertion it adds and enables a profile for the custom SSID, and on any other
 * state it removes that profile and re-enables the rest. onDestroy cancels the timer, drops queued
 * checks, resets the stored state and removes the profile.
 */
package com.belnozo.mobile.tss.m10_ethcradle_service.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.IBinder
import android.util.Log
import app.notification.NotificationHelper
import com.belnozo.cradle.DLCradleManager
import com.belnozo.cradle.InsertionState
import com.belnozo.mobile.tss.m10_ethcradle_service.R
import com.belnozo.mobile.tss.m10_ethcradle_service.application.MyApp
import java.util.Timer
import java.util.TimerTask

class MyService : Service() {
    init {
        MyApp.initConfig()
    }

    /**
     * ".MySvc" has six characters, so padEnd adds four spaces to make a ten-character name.
     */
    private val logTag = MyApp.logTag(".MySvc".padEnd(10, ' '))

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        // Initializes Custom Parameters
        val preferences = applicationContext.getSharedPreferences("dlM10EthCradlePreference", Context.MODE_PRIVATE)
        // The template makes the nullable getString result a non-null String; a missing key yields
        // the "" default.
        MyService.customSsid = "${preferences.getString("CustomSSID", "")}"
        MyService.customPassword = "${preferences.getString("CustomPWD", "")}"
        Log.d(logTag, "Configuring Custom Credentials: $customSsid")
        // Both flags default to true when no value has been saved.
        MyService.turnWifiOffOnExtraction = preferences.getBoolean("WhenOocTurnWifiOff", true)
        MyService.disableOtherProfiles = preferences.getBoolean("WhenIcDisableOtherWiFiProfiles", true)

        // Notification id 1 runs the service in the foreground for its whole life.
        startForeground(1, NotificationHelper.buildNotification("Tap here to configure the service", "", R.drawable.eth_white_trsp))
    }

    override fun onDestroy() {
        // busy only adds a log line when another block is mid-run; the cleanup below still runs.
        if (busy) Log.d(logTag, "SyncTarget Hit")
        synchronized(this) {
            busy = true

            super.onDestroy()
            Log.d(logTag, "Engine disposing (Custom SSID: $customSsid)")

            MyApp.releaseConfig()

            timer?.cancel()
            // A check that the timer already posted must not run after the service is gone.
            handler.removeCallbacksAndMessages(null)
            // lastInsertionState lives in the companion and outlives this instance. Setting it to
            // INSERTION_UNKNOWN makes the next service's first check see a change for any other
            // reported state and act on it.
            lastInsertionState = InsertionState.INSERTION_UNKNOWN
            removeCradleProfile()

            busy = false
        }
    }

    /**
     * Replaced on every onStartCommand and cancelled in onDestroy.
     */
    var timer: Timer? = null
    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, so
     * posted checks run there.
     */
    val handler = Handler()
    var busy = false

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(logTag, "Low level service started")
        // Cancelling first keeps repeated startService calls from stacking timers.
        timer?.cancel()
        timer = Timer().apply {
            // A delay of 0 runs the first check at once, then one every MyApp.Timing.period
            // milliseconds.
            schedule(CradleCheckTask(), 0, MyApp.Timing.period) // periodically check the insertion state
        }

        Log.d(logTag, "Engine Activated")
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    fun startEngine(context: Context){
        Log.d(logTag, "Engine requested to start")
        context.startService(Intent(context, MyService::class.java))
    }

    fun stopEngine(context: Context){
        Log.d(logTag, "Engine requested to stop")
        // Stopping the service leads to onDestroy, which removes the cradle profile.
        context.stopService(Intent(context, MyService::class.java))
    }

    fun removeCradleProfile() {
        Log.v(logTag, "  Remove cradle  profile")
        MyApp.initConfig()
        val logTag1 = MyApp.logTag(".WiFiHelp".padEnd(10, ' '))
        val appCtx = applicationContext
        val ssid = MyService.customSsid
        val wifi = appCtx.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Saved SSIDs are stored in double quotes, so a custom SSID ABC matches an entry whose
        // SSID is "ABC" with the quotes. Every match is removed, including duplicates.
        wifi.configuredNetworks.forEach { cfg ->
            if (cfg.SSID == "\"" + ssid + "\"") {
                Log.v(logTag1, "    removeProfile: ${cfg.SSID}")
                wifi.removeNetwork(cfg.networkId)
            }
        }

        Log.v(logTag, "  Enable other profiles")
        val logTag2 = MyApp.logTag(".WiFiHelp".padEnd(10, ' '))
        val appCtx1 = applicationContext
        val wifi1 = appCtx1.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // This re-enables every saved profile, undoing the disabling done on insertion. The false
        // keeps each call from disabling the others again.
        wifi1.configuredNetworks.forEach { cfg ->
            wifi1.enableNetwork(cfg.networkId, false)
            Log.v(logTag2, "    Enable profile: ${cfg.SSID}")
        }

        //  Turn WiFi OFF?
        if ((!MyApp.keepWifiOn) and (MyService.turnWifiOffOnExtraction)) {
            Log.d(logTag, "  (Optoinal) Turn WiFi OFF")
            val appCtx2 = applicationContext
            val wifi2 = appCtx2.getSystemService(Context.WIFI_SERVICE) as WifiManager
            wifi2.isWifiEnabled = false
        }
    }

    /**
     * The Timer thread runs this, but all Wi-Fi and notification work is posted to the handler.
     */
    inner class CradleCheckTask : TimerTask() {
        override fun run() {
            handler.post(object : Runnable {
                override fun run() {
                    if (busy) Log.d(logTag, "SyncTarget Hit")
                    synchronized(this@CradleCheckTask) {
                        busy = true

                        // Get the current state of the cradle
                        val cradleManager = DLCradleManager.getInstance()
                        val insertionState = cradleManager.insertionState

                        // Act only when the state changes or is forcibly updated
                        if ((lastInsertionState != insertionState) || forceStateUpdate) {
                            forceStateUpdate = false

                            if (insertionState == InsertionState.INSERTED_CORRECTLY) {
                                // It should configure Wi-Fi Profile for the cradle
                                Log.d(logTag, "Device Insertion...")
                                connectCradleNetwork(this@MyService)
                            } else {
                                // Should clean up profiles configured by the service
                                Log.d(logTag, "Device Extraction...")
                                removeCradleProfile()
                            }
                            // The state is stored only after acting, so the next tick compares
                            // against what was handled.
                            lastInsertionState = insertionState
                        }
                        // A request to keep Wi-Fi on lasts only until the end of this check.
                        MyApp.keepWifiOn = false

                        // Update the notification message depending on the state of the connection
                        updateNotification(insertionState)

                        busy = false
                    }
                }
            })
        }

        /**
         * Picks one of four messages from two facts: whether the cradle is correctly inserted, and
         * whether the current connection's SSID equals the quoted custom SSID. An inserted,
         * connected device shows the connected icon; an extracted device still on the cradle SSID
         * shows "Disconnecting...".
         */
        private fun updateNotification(state: InsertionState) {
            if (state == InsertionState.INSERTED_CORRECTLY) {
                // Cradle is inserted
                MyApp.initConfig()
                val appCtx = this@MyService.applicationContext
                val ssid = customSsid
                val wifi = appCtx.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val current = wifi.connectionInfo
                if (current.ssid == "\"" + ssid + "\"") {
                    // We are connected to the cradle
                    NotificationHelper.showConfigNotification("EthCradle connected (${customSsid}).", R.drawable.eth_white_trsp_connected)
                } else {
                    // We are not connected to the cradle
                    NotificationHelper.showConfigNotification("Connecting...", R.drawable.eth_white_trsp)
                }
            } else {
                // Cradle is extracted

                // Check current state of Wi-Fi connection: are we connected to the cradle's profile
                MyApp.initConfig()
                val appCtx1 = this@MyService.applicationContext
                val ssid1 = customSsid
                val wifi1 = appCtx1.getSystemService(Context.WIFI_SERVICE) as WifiManager
                val current1 = wifi1.connectionInfo
                if (current1.ssid == "\"" + ssid1 + "\"") {
                    // We are still connected to the cradle's profile
                    NotificationHelper.showConfigNotification("Disconnecting...", R.drawable.eth_white_trsp_connected)
                } else {
                    // We are not connected to the cradle's profile
                    NotificationHelper.showConfigNotification("", R.drawable.eth_white_trsp)
                }
            }
        }
    }

    companion object {
        /**
         * Takes the service to reach its context and log tag. Other saved profiles are disabled
         * first so the new cradle profile is the one joined.
         */
        fun connectCradleNetwork(ctx: MyService) {

            // Optional: disable other profiles
            if (MyService.disableOtherProfiles) {
                Log.v(ctx.logTag, "  (Optional) Disable other profiles")
                MyApp.initConfig()
                val logTag = MyApp.logTag(".WiFiHelp".padEnd(10, ' '))
                val appCtx = ctx.applicationContext
                val wifi = appCtx.getSystemService(Context.WIFI_SERVICE) as WifiManager
                wifi.configuredNetworks.forEach { cfg ->
                    wifi.disableNetwork(cfg.networkId)
                    Log.v(logTag, "    Disable profile: ${cfg.SSID}")
                }
            }

            Log.v(ctx.logTag, "  Add cradle profile")
            MyApp.initConfig()
            val logTag = MyApp.logTag(".WiFiHelp".padEnd(10, ' '))
            val appCtx = ctx.applicationContext
            val ssid = MyService.customSsid
            val pwd = MyService.customPassword
            val cfg1 = WifiConfiguration()
            val wifi1 = appCtx.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // A hidden SSID is probed for directly, so the cradle can be joined even when it does
            // not broadcast its name.
            cfg1.hiddenSSID = true
            cfg1.SSID = "\"" + ssid + "\""
            // An empty password leaves the key unset and uses only KeyMgmt.NONE below, for an open
            // network.
            cfg1.preSharedKey = if(pwd.isEmpty()) null else "\"$pwd\""
            if (pwd.isNotEmpty()) cfg1.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
            Log.v(logTag, "    addProfile: ${cfg1.SSID}")
            if (pwd.isEmpty()) cfg1.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            // addNetwork returns -1 on failure, and then nothing is enabled.
            val netId2 = wifi1.addNetwork(cfg1)
            if (netId2 == -1) {
                Log.v(logTag, "    addProfile: failed")
            } else {
                // true makes this the only enabled network and starts a connection attempt.
                wifi1.enableNetwork(netId2, true)
                Log.v(logTag, "    addProfile: success")
            }

            Log.v(ctx.logTag, "  Make sure WiFi is on")
            val logTag2 = MyApp.logTag(".WiFiHelp".padEnd(10, ' '))
            val appCtx1 = ctx.applicationContext
            val wifi2 = appCtx1.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Wi-Fi is switched on after the profile is added, in case extraction had turned it
            // off.
            wifi2.isWifiEnabled = true
            Log.v(logTag2, "    waiting for network...")
            // The wait runs on its own thread, polling every 100 ms until the supplicant responds,
            // so the calling (main) thread is not blocked.
            Thread {
                while (!wifi2.pingSupplicant()) Thread.sleep(100L)

                Log.v(ctx.logTag, "  Connected (${customSsid}).")
            }.start()
        }

        // Parameters used at runtime by the service
        var customSsid = ""
        /**
         * This field and the three below hold defaults until onCreate overwrites them from
         * preferences.
         */
        var customPassword = ""
        var turnWifiOffOnExtraction = true
        var disableOtherProfiles = true

        /**
         * Shared by every service instance, since it sits in the companion.
         */
        private var lastInsertionState: InsertionState = InsertionState.INSERTION_UNKNOWN
        /**
         * Public; in the code shown it is only read and cleared by the check task.
         */
        var forceStateUpdate = false
    }
}
