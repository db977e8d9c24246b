/*
 * Opens SettingActivity through the launcher intent and checks it against the
 * "dlM10EthCradlePreference" file. The tests cover the first-open defaults, Save being enabled by
 * edits, and the password dialog's OK and Cancel. They also cover Save writing four keys, setting
 * MyService.forceStateUpdate and restarting MyService, Cancel writing nothing, and the About
 * page's rows and the intents they start. Robolectric gives each test a fresh application with
 * empty preferences, but MyService's static flag can carry over, so reset clears it before every
 * test.
 */
package com.belnozo.mobile.tss.m10_ethcradle_service.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.belnozo.mobile.tss.m10_ethcradle_service.R
import com.belnozo.mobile.tss.m10_ethcradle_service.service.MyService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The file the activity reads on open and writes on Save, as the assertions on its keys show.
     */
    private val prefs = app.getSharedPreferences("dlM10EthCradlePreference", Context.MODE_PRIVATE)

    @Before
    fun reset() {
        // saveWritesSettingsRestartsServiceAndCloses sets this static to true, and the others must
        // not start with it already set.
        MyService.forceStateUpdate = false
    }

    /** Opens the screen as the launcher does. */
    private fun launch(): SettingActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() runs through resume, so the activity has filled its fields from preferences and
        // attached its listeners before any test step.
        return Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
    }

    private fun SettingActivity.ssid() = findViewById<EditText>(R.id.ed_SSID)
    private fun SettingActivity.pwd() = findViewById<EditText>(R.id.ed_PWD)
    private fun SettingActivity.ooc() = findViewById<Switch>(R.id.switchWhenOocTurnWifiOff)
    private fun SettingActivity.ic() = findViewById<Switch>(R.id.switchWhenIcDisableOtherWiFiProfiles)
    private fun SettingActivity.save() = findViewById<Button>(R.id.btnSave)

    @Test
    fun launcherOpensScreenWithDefaultsAndSaveDisabled() {
        val activity = launch()
        // The title carries the version 1.0, the same version the About page shows.
        assertEquals("M10 Ethernet Cradle - v.1.0", activity.title)
        assertEquals("", activity.ssid().text.toString())
        assertEquals("", activity.pwd().text.toString())
        assertTrue(activity.ooc().isChecked)
        assertTrue(activity.ic().isChecked)
        // Save starts disabled and only turns on after a field or switch changes.
        assertFalse(activity.save().isEnabled)
    }

    @Test
    fun editsEnableSave() {
        // Each edit gets its own fresh activity, so that edit is the only change that could have
        // enabled Save.
        val typed = launch()
        typed.ssid().setText("Cradle")
        assertTrue(typed.save().isEnabled)
        val ooc = launch()
        ooc.ooc().toggle()
        assertTrue(ooc.save().isEnabled)
        val ic = launch()
        ic.ic().toggle()
        assertTrue(ic.save().isEnabled)
    }

    @Test(expected = NullPointerException::class)
    fun switchListenerOfAnotherKindThrows() {
        // Only the exception type is checked, through the annotation: kind 2 with a null button
        // must make onCheckedChanged throw NullPointerException.
        SettingActivity.SwitchCheckListener(2, launch()).onCheckedChanged(null, true)
    }

    private fun openPasswordDialog(activity: SettingActivity): Pair<AlertDialog, EditText> {
        // Tapping the password field opens a dialog rather than editing the field in place.
        activity.pwd().performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        val pass = dialog.findViewById<EditText>(R.id.custom_credential_PASS)
        // The dialog field always opens empty, even when a password is stored;
        // passwordDialogCancelLeavesPassword stores "old" and this assertion still holds.
        assertEquals("", pass.text.toString())
        return dialog to pass
    }

    @Test
    fun passwordDialogOkPutsPasswordAndHidesKeyboard() {
        val activity = launch()
        val (dialog, pass) = openPasswordDialog(activity)
        val imm = app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Opening the dialog shows the soft keyboard; the OK and Cancel listeners must hide it.
        assertTrue(shadowOf(imm).isSoftInputVisible)
        pass.setText("secret")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the tasks the click posted, such as the dialog's dismissal, before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("secret", activity.pwd().text.toString())
        // Save becomes enabled because OK changed the screen's password field.
        assertTrue(activity.save().isEnabled)
        assertFalse(shadowOf(imm).isSoftInputVisible)
    }

    @Test
    fun passwordDialogCancelLeavesPassword() {
        // commit() writes synchronously, so the activity launched next reads "old" as the stored
        // password.
        prefs.edit().putString("CustomPWD", "old").commit()
        val activity = launch()
        val (dialog, pass) = openPasswordDialog(activity)
        pass.setText("new")
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("old", activity.pwd().text.toString())
        // Save stays disabled because Cancel left the field unchanged.
        assertFalse(activity.save().isEnabled)
        val imm = app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        assertFalse(shadowOf(imm).isSoftInputVisible)
    }

    @Test
    fun saveWritesSettingsRestartsServiceAndCloses() {
        val activity = launch()
        activity.ssid().setText("Cradle")
        activity.pwd().setText("pw")
        activity.ooc().toggle()
        activity.save().performClick()

        assertEquals("Cradle", prefs.getString("CustomSSID", null))
        assertEquals("pw", prefs.getString("CustomPWD", null))
        // The toggle turned the default on into off, so the stored value is false; the default of
        // true given to getBoolean would show if the key were missing.
        assertFalse(prefs.getBoolean("WhenOocTurnWifiOff", true))
        // The untouched switch is saved with its default value of true.
        assertTrue(prefs.getBoolean("WhenIcDisableOtherWiFiProfiles", false))
        assertTrue(MyService.forceStateUpdate)
        val shadowApp = shadowOf(app)
        // Save stops the service before starting it again; Robolectric's shadow queues record both
        // intents.
        assertEquals(MyService::class.java.name, shadowApp.nextStoppedService.component!!.className)
        assertEquals(MyService::class.java.name, shadowApp.nextStartedService.component!!.className)
        assertTrue(activity.isFinishing)

        // A new activity reads back the values just saved, which shows that they persisted.
        val reopened = launch()
        assertEquals("Cradle", reopened.ssid().text.toString())
        assertEquals("pw", reopened.pwd().text.toString())
        assertFalse(reopened.ooc().isChecked)
    }

    @Test
    fun cancelClosesWithoutWriting() {
        val activity = launch()
        activity.ssid().setText("Cradle")
        activity.findViewById<Button>(R.id.btnCancel).performClick()
        assertTrue(activity.isFinishing)
        // Cancel wrote nothing, so even the edited SSID key is absent.
        assertFalse(prefs.contains("CustomSSID"))
        // No start was queued, so Cancel did not restart the service.
        assertNull(shadowOf(app).nextStartedService)
    }

    /**
     * Collects the TextViews depth-first, in the order they were added. Buttons and EditTexts are
     * included because they extend TextView.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Opens About from the menu and returns the intent of each row that starts one, by title. */
    private fun openAbout(activity: SettingActivity): Map<String, Intent> {
        // RoboMenu is Robolectric's in-memory menu; onCreateOptionsMenu inflates the activity's
        // items into it.
        val menu = RoboMenu(activity)
        activity.onCreateOptionsMenu(menu)
        // A true result means the activity handled itemAbout, by replacing the content view with
        // the About page.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.itemAbout)))
        val rows = texts(activity.window.decorView.findViewById<ViewGroup>(android.R.id.content))
        val intents = HashMap<String, Intent>()
        for (row in rows) {
            // Rows with no click listener start nothing, so nextStartedActivity returns null for
            // them.
            row.performClick()
            // nextStartedActivity removes the intent from the queue, so each intent is matched to
            // the row that was just clicked.
            shadowOf(activity).nextStartedActivity?.let { intents[row.text.toString()] = it }
        }
        return intents
    }

    @Test
    fun aboutShowsVersionDescriptionAndLinks() {
        val activity = launch()
        val intents = openAbout(activity)
        val content = activity.window.decorView.findViewById<ViewGroup>(android.R.id.content)
        // The settings layout is gone from the content view, because the About view replaced it.
        assertNull(content.findViewById(R.id.btnSave))
        val shown = texts(content).map { it.text.toString() }
        // startsWith is used because the version text goes on after the lines it checks.
        assertTrue(shown.any { it.startsWith("Version 1.0\nApril 2020") })
        assertTrue(shown.contains("Memor 10 Ethernet Cradle service."))
        // Exactly three rows start something: the website row and the two social rows.
        assertEquals(setOf("www.vendor.example", "Follow us on Twitter", "Like us on Facebook"), intents.keys)
        assertEquals("http://www.vendor.example", intents.getValue("www.vendor.example").dataString)
        val twitter = intents.getValue("Follow us on Twitter")
        assertEquals(Intent.ACTION_VIEW, twitter.action)
        // With neither app installed, both social rows open web addresses with no target package,
        // so any browser can handle them.
        assertNull(twitter.`package`)
        assertEquals("http://twitter.com/intent/user?screen_name=ExampleVendor", twitter.dataString)
        val facebook = intents.getValue("Like us on Facebook")
        assertNull(facebook.`package`)
        assertEquals("http://m.facebook.com/ExampleVendor", facebook.dataString)
    }

    private fun install(packageName: String, versionCode: Int) {
        // Registers the package with Robolectric's package manager, so a getPackageInfo lookup
        // finds it.
        shadowOf(app.packageManager).installPackage(PackageInfo().also {
            it.packageName = packageName
            it.versionCode = versionCode
        })
    }

    @Test
    fun aboutLinksGoToInstalledApps() {
        install("com.twitter.android", 1)
        install("com.facebook.katana", 3002850)
        val intents = openAbout(launch())
        val twitter = intents.getValue("Follow us on Twitter")
        assertEquals("com.twitter.android", twitter.`package`)
        assertEquals("twitter://user?screen_name=ExampleVendor", twitter.dataString)
        val facebook = intents.getValue("Like us on Facebook")
        assertEquals("com.facebook.katana", facebook.`package`)
        // At versionCode 3002850 the Facebook row opens a facewebmodal URI in the Facebook app.
        assertEquals("fb://facewebmodal/f?href=http://m.facebook.com/ExampleVendor", facebook.dataString)

        install("com.facebook.katana", 3002849)
        assertEquals("fb://page/ExampleVendor", openAbout(launch()).getValue("Like us on Facebook").dataString)
    }
}
