/*
 * Runs MyService under Robolectric. The stub DLCradleManager's insertionState plays the cradle,
 * the shadow WifiManager plays the radio, and the shadow NotificationManager shows the status
 * text. Each test first stores settings in the same preferences file SettingActivity writes, then
 * starts the service through a ServiceController. It then flips insertionState and polls with
 * awaitChecks, since the service only acts on its timed checks. Static flags are reset before each
 * test, and the controller is destroyed after it, so no timer runs on into the next test.
 */
package com.belnozo.mobile.tss.m10_ethcradle_service.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Looper
import com.belnozo.cradle.DLCradleManager
import com.belnozo.cradle.InsertionState
import com.belnozo.mobile.tss.m10_ethcradle_service.activity.SettingActivity
import com.belnozo.mobile.tss.m10_ethcradle_service.application.MyApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowWifiInfo
import java.util.TimerTask

@RunWith(RobolectricTestRunner::class)
class MyServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * One instance is shared by the service and every test, so reset must put it back to
     * INSERTION_UNKNOWN.
     */
    private val cradle = DLCradleManager.getInstance()
    private var controller: ServiceController<MyService>? = null

    @Before
    fun reset() {
        cradle.insertionState = InsertionState.INSERTION_UNKNOWN
        MyService.forceStateUpdate = false
        // MyApp starts this flag as true; setting it to false lets the first check already turn
        // Wi-Fi off on extraction.
        MyApp.keepWifiOn = false
    }

    @After
    fun stop() {
        // Stops the service and its timer. It is skipped when a test has already destroyed the
        // controller and set it to null.
        controller?.destroy()
    }

    private fun store(ssid: String, pwd: String, wifiOff: Boolean = true, disableOthers: Boolean = true) {
        app.getSharedPreferences("dlM10EthCradlePreference", Context.MODE_PRIVATE).edit()
            .putString("CustomSSID", ssid).putString("CustomPWD", pwd)
            .putBoolean("WhenOocTurnWifiOff", wifiOff).putBoolean("WhenIcDisableOtherWiFiProfiles", disableOthers)
            .commit()
    }

    private fun start(): MyService {
        // Runs onCreate, then onStartCommand with flags 0 and startId 1.
        controller = Robolectric.buildService(MyService::class.java).create().startCommand(0, 1)
        return controller!!.get()
    }

    /** Lets the service's timed checks run on the main looper until condition holds. */
    private fun awaitChecks(condition: () -> Boolean) {
        // The deadline is wall-clock time: with a period of 1000 it is 3 × 1000 + 2000 = 5000 ms,
        // room for about three checks plus slack.
        val end = System.currentTimeMillis() + 3 * MyApp.Timing.period + 2000
        while (true) {
            // Runs the work the timer has posted to the main looper, then tests the condition
            // after each pass.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // Fails the test once the deadline has passed without the condition holding.
            assertTrue("condition not reached", System.currentTimeMillis() < end)
            // Gives the timer's thread real time to post its next check.
            Thread.sleep(20)
        }
    }

    /**
     * Wi-Fi configurations store the SSID in quotes, so "Office" is saved as "\"Office\"". Returns
     * the new networkId.
     */
    private fun addProfile(ssid: String): Int =
        wifi.addNetwork(WifiConfiguration().apply { SSID = "\"$ssid\"" })

    private fun connectTo(ssid: String) {
        // Sets the SSID that the service sees as the current connection.
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(wifi).setConnectionInfo(info)
    }

    /**
     * Matches on the quoted SSID and returns every match, so duplicate profiles are counted.
     */
    private fun cradleProfiles(ssid: String) = wifi.configuredNetworks.filter { it.SSID == "\"$ssid\"" }

    private fun notificationText(): String? =
        shadowOf(notifications).getNotification(1)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    @Test
    fun startShowsForegroundNotificationOnRegisteredChannel() {
        store("Cradle", "pw")
        val service = start()
        // On start, the service reads the SSID from preferences into its static field.
        assertEquals("Cradle", MyService.customSsid)
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Tap here to configure the service", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("M10 Ethernet Cradle", notification.channelId)
        assertTrue(notifications.getNotificationChannel(notification.channelId) != null)
        // Nothing is inserted and nothing is connected, so the first checks set the text to empty.
        awaitChecks { notificationText() == "" }
    }

    @Test
    fun insertionAddsCradleProfileAndDisablesOthers() {
        store("Cradle", "pw")
        val other = addProfile("Office")
        // Wi-Fi starts off, so the assertion further down shows that insertion turned it on.
        wifi.isWifiEnabled = false
        start()
        cradle.insertionState = InsertionState.INSERTED_CORRECTLY
        awaitChecks { cradleProfiles("Cradle").isNotEmpty() }
        val profile = cradleProfiles("Cradle").single()
        // The key is stored quoted: the password pw becomes "\"pw\"".
        assertEquals("\"pw\"", profile.preSharedKey)
        assertTrue(profile.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
        assertFalse(profile.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE))
        assertTrue(shadowOf(wifi).isNetworkEnabled(profile.networkId))
        // The other profile is disabled because disableOthers defaults to true.
        assertFalse(shadowOf(wifi).isNetworkEnabled(other))
        assertTrue(wifi.isWifiEnabled)
        // The text then goes from "Connecting..." to the connected message with the SSID once the
        // connection info shows the cradle network.
        awaitChecks { notificationText() == "Connecting..." }

        connectTo("Cradle")
        awaitChecks { notificationText() == "EthCradle connected (Cradle)." }
    }

    /**
     * The timeout fails the test if a check blocks the main thread and awaitChecks never gets back
     * control.
     */
    @Test(timeout = 20000)
    fun insertionWithoutPasswordAddsOpenProfileAndLeavesOthers() {
        store("Cradle", "", disableOthers = false)
        val other = addProfile("Office")
        wifi.enableNetwork(other, false)
        // Wi-Fi does not come on at once: the check must not wait for it on the main thread.
        wifi.isWifiEnabled = false
        shadowOf(wifi).setWifiModifiable(false)
        start()
        cradle.insertionState = InsertionState.INSERTED_CORRECTLY
        awaitChecks { notificationText() == "Connecting..." }
        // The Wi-Fi state is set only after "Connecting..." has shown, so that text must appear
        // while Wi-Fi is still off.
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED)
        val profile = cradleProfiles("Cradle").single()
        // An empty password gives an open profile: only KeyMgmt.NONE is set, and there is no
        // pre-shared key.
        assertTrue(profile.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE))
        assertFalse(profile.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
        assertNull(profile.preSharedKey)
        // With disableOthers false, the other profile stays enabled.
        assertTrue(shadowOf(wifi).isNetworkEnabled(other))
    }

    @Test
    fun extractionRemovesCradleProfilesAndTurnsWifiOff() {
        store("Cradle", "pw")
        val other = addProfile("Office")
        // A cradle-named profile already exists before the service starts.
        addProfile("Cradle")
        // The cradle is inserted before the start, so the very first check sees it.
        cradle.insertionState = InsertionState.INSERTED_CORRECTLY
        start()
        // The count of two shows that the service adds its own profile beside the existing one; on
        // extraction, both are removed.
        awaitChecks { cradleProfiles("Cradle").size == 2 }
        connectTo("Cradle")

        cradle.insertionState = InsertionState.INSERTION_UNKNOWN
        awaitChecks { cradleProfiles("Cradle").isEmpty() }
        assertTrue(shadowOf(wifi).isNetworkEnabled(other))
        // wifiOff is true and keepWifiOn was reset to false, so extraction turns Wi-Fi off.
        assertFalse(wifi.isWifiEnabled)
        // "Disconnecting..." shows while the connection info still names the cradle network; the
        // text goes back to empty once it names another network.
        awaitChecks { notificationText() == "Disconnecting..." }

        connectTo("Office")
        awaitChecks { notificationText() == "" }
    }

    @Test
    fun extractionKeepsWifiOnWhenSwitchOffOrOnFirstCheck() {
        // With wifiOff false, extraction removes the profile but leaves Wi-Fi on.
        store("Cradle", "pw", wifiOff = false)
        cradle.insertionState = InsertionState.INSERTED_CORRECTLY
        start()
        awaitChecks { cradleProfiles("Cradle").isNotEmpty() }
        cradle.insertionState = InsertionState.INSERTION_UNKNOWN
        awaitChecks { cradleProfiles("Cradle").isEmpty() }
        assertTrue(wifi.isWifiEnabled)
        // Destroyed here, so the second start below runs without the first service's timer.
        controller!!.destroy()

        // A fresh process whose first check is forced (as after Save) leaves Wi-Fi on.
        store("Cradle", "pw", wifiOff = true)
        MyApp.keepWifiOn = true
        MyService.forceStateUpdate = true
        start()
        // The service clears keepWifiOn after its first check, which marks that the check has run.
        awaitChecks { !MyApp.keepWifiOn }
        // Wi-Fi stays on even though wifiOff is true and the cradle is still out from the first
        // part of the test.
        assertTrue(wifi.isWifiEnabled)
    }

    @Test
    fun stopEndsChecksAndRemovesCradleProfile() {
        store("Cradle", "pw")
        cradle.insertionState = InsertionState.INSERTED_CORRECTLY
        val service = start()
        // A second start command replaces the timer; the first must not outlive the service.
        val firstTimer = service.timer!!
        // A second start command with startId 2 on the same service.
        controller!!.startCommand(0, 2)
        awaitChecks { cradleProfiles("Cradle").isNotEmpty() }
        // A check already posted when the service stops must not add the profile back.
        while (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(5)
        controller!!.destroy()
        // Set to null so the @After method does not destroy the service twice.
        controller = null
        // The service removed the profile on destroy, and the pending check did not put it back.
        assertTrue(cradleProfiles("Cradle").isEmpty())
        // A cancelled Timer takes no more tasks.
        for (timer in listOf(firstTimer, service.timer!!))
            // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled.
            // Both timers, the one the second start replaced and the current one, must be
            // cancelled.
            assertThrows(IllegalStateException::class.java) { timer.schedule(object : TimerTask() { override fun run() {} }, 0) }
    }

    @Test
    fun notificationTapOpensSettings() {
        val notification = shadowOf(start()).lastForegroundNotification
        // savedIntent is the intent the PendingIntent was made from, as recorded by Robolectric's
        // shadow.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SettingActivity::class.java.name, tap.component!!.className)
        // isActivity is true only for a PendingIntent built to start an activity.
        assertTrue(shadowOf(notification.contentIntent).isActivity)
    }
}
