/*
 * Settings screen that edits four values kept in a private `SharedPreferences` file: two text
 * fields and two switches. `onCreate` loads the stored values into the views, and any edit or
 * toggle enables the Save button. Save stops the service engine, writes the views back through
 * `saveSettings`, raises `MyService.forceStateUpdate`, starts the engine again and closes the
 * screen. Tapping the password field opens a separate credential dialog, and the menu can replace
 * the whole layout with an about page. The activity finishes itself whenever it is paused.
 */
package com.belnozo.mobile.tss.m10_ethcradle_service.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Switch

import app.ResourceIds
import app.dialog.NegativeClickListener
import app.dialog.PositiveClickListener
import app.notification.onClick

import com.belnozo.mobile.tss.m10_ethcradle_service.R
import com.belnozo.mobile.tss.m10_ethcradle_service.application.MyApp
import com.belnozo.mobile.tss.m10_ethcradle_service.service.MyService
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import mehdi.sakout.aboutpage.AboutPage
import mehdi.sakout.aboutpage.AboutPageUtils
import mehdi.sakout.aboutpage.Element

class SettingActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        title = "M10 Ethernet Cradle - v." + MyApp().appVersion()
        // The key names used for reading here must match the ones written in `saveSettings`.
        // Missing text entries default to "" and missing switch entries default to true.
        val sharedPref = getSharedPreferences("dlM10EthCradlePreference", MODE_PRIVATE)

        val edtSvr = findViewById<TextInputEditText>(ResourceIds.ed_SSID)
        val edtPwd = findViewById<TextInputEditText>(ResourceIds.ed_PWD)
        edtSvr.setText(sharedPref.getString("CustomSSID", ""))
        edtPwd.setText(sharedPref.getString("CustomPWD", ""))
        val switchWhenOocTurnWifiOff: Switch = findViewById(ResourceIds.switchWhenOocTurnWifiOff)
        switchWhenOocTurnWifiOff.isChecked = sharedPref.getBoolean("WhenOocTurnWifiOff", true)
        val switchWhenIcDisableOtherWiFiProfiles: Switch = findViewById(ResourceIds.switchWhenIcDisableOtherWiFiProfiles)
        switchWhenIcDisableOtherWiFiProfiles.isChecked = sharedPref.getBoolean("WhenIcDisableOtherWiFiProfiles", true)
        val lay = findViewById<TextInputLayout>(ResourceIds.lay_SSID)
        lay.visibility = View.VISIBLE
        val lay_pwd = findViewById<TextInputLayout>(ResourceIds.lay_PWD)
        lay_pwd.visibility = View.VISIBLE
        // The order matters: the engine is stopped before the new values are written, the flag is
        // set, and only then is a fresh engine started, so the restart happens after the save.
        findViewById<Button>(ResourceIds.btnSave).setOnClickListener(View.OnClickListener {
            val service = MyService()
            service.stopEngine(applicationContext)

            // `saveSettings` reads the current views by id, so it must run while the settings
            // layout is still the content view.
            saveSettings(this@SettingActivity, sharedPref)

            MyService.forceStateUpdate = true

            val restartService = MyService()
            restartService.startEngine(applicationContext)
            finish()
        })
        findViewById<Button>(ResourceIds.btnCancel).setOnClickListener(View.OnClickListener { finish() })
        // Any change to the text, even one the user later reverts, enables Save. Nothing on this
        // screen disables it again.
        edtSvr.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val btnSave = findViewById<Button>(ResourceIds.btnSave)
                btnSave.isEnabled = true
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        edtPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val btnSave = findViewById<Button>(ResourceIds.btnSave)
                btnSave.isEnabled = true
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // The dialog starts with an empty password field and forces the soft keyboard open. Both
        // button listeners receive the input method manager and that field, so they can act on
        // them when the dialog closes.
        edtPwd.onClick {
            val li = layoutInflater
            val dialogView = li.inflate(R.layout.custom_credential, null)
            val builder = AlertDialog.Builder(this@SettingActivity)
            builder.setView(dialogView)
            val PASS = dialogView?.findViewById<EditText>(R.id.custom_credential_PASS)
            PASS?.isFocusableInTouchMode = true
            PASS?.setText("")
            val imm = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            builder.setPositiveButton("OK", PositiveClickListener(this@SettingActivity, imm, PASS))
            builder.setNegativeButton("Cancel", NegativeClickListener(imm, PASS))
            builder.create()
            builder.show()
            // Focus is requested only after `show()`, so the forced keyboard targets the dialog's
            // field.
            PASS?.requestFocus()
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }
        findViewById<Switch>(ResourceIds.switchWhenIcDisableOtherWiFiProfiles).setOnCheckedChangeListener(SwitchCheckListener(0, this))
        findViewById<Switch>(ResourceIds.switchWhenOocTurnWifiOff).setOnCheckedChangeListener(SwitchCheckListener(1, this) )
    }

    /**
     * `kind` selects the switch, with 0 and 1 as the only accepted values, and both branches
     * simply enable Save. `owner` is cast to `SettingActivity` on each change, so it must be that
     * activity.
     */
    class SwitchCheckListener(private val kind: Int, private val owner: Any): CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            when (kind) {
                0 -> {
                    val btnSave: Button = (owner as SettingActivity).findViewById(ResourceIds.btnSave)
                    btnSave.isEnabled = true
                }
                1 -> {
                    val btnSave: Button = (owner as SettingActivity).findViewById(ResourceIds.btnSave)
                    btnSave.isEnabled = true
                }
                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Finishing on pause means that leaving the screen discards unsaved edits, and the next launch
     * reloads the values from preferences.
     */
    override fun onPause() {
        finish()
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The about page replaces the settings layout in this same activity, and returning true
        // marks the menu item as handled.
        return if (id == R.id.itemAbout) {
            // Details content of the view.
            val aboutData = Element()
            aboutData.title = "Version " + MyApp().appVersion() + "\nApril 2020" +
                    "\n\n\n\n\n"
            // Create and assemble the view content.
            val aboutBuilder = AboutPage(this)
            aboutBuilder.description = "Memor 10 Ethernet Cradle service."
            // Logo.
            aboutBuilder.image = R.drawable.logo
            // About box element with details.
            aboutBuilder.addItem(aboutData)
            // Website link.
            aboutBuilder.addWebsite("www.vendor.example", "www.vendor.example")
            // Elements of social media
            var socialData: Element
            // These holders are reused for both social entries: `appPackage` and `webUrl` are
            // reassigned for the second entry, while `name` is shared by both.
            var appPackage: String
            val appUrl: String
            var webUrl: String
            val name: String
            // Twitter.
            appUrl = "twitter://user?screen_name=%s"
            webUrl = "http://twitter.com/intent/user?screen_name=%s"
            name = "ExampleVendor"
            socialData = Element()
            socialData.title = aboutBuilder.context.getString(R.string.about_twitter)
            socialData.iconDrawable = R.drawable.about_icon_twitter
            socialData.iconTint = R.color.about_twitter_color
            val socialIntent = Intent()
            socialIntent.action = Intent.ACTION_VIEW
            socialIntent.addCategory(Intent.CATEGORY_BROWSABLE)
            appPackage = "com.twitter.android"
            // When the app is installed, the intent is pinned to its package and uses the app URI.
            // Otherwise it carries the web URL with no package set.
            if (AboutPageUtils.isAppInstalled(aboutBuilder.context, appPackage)) {
                socialIntent.setPackage(appPackage)
                socialIntent.data = Uri.parse(String.format(appUrl, name))
            } else {
                socialIntent.data = Uri.parse(String.format(webUrl, name))
            }
            socialData.intent = socialIntent
            aboutBuilder.addItem(socialData)
            // Facebook.
            webUrl = "http://m.facebook.com/%s"
            socialData = Element()
            socialData.title = aboutBuilder.context.getString(R.string.about_facebook)
            socialData.iconDrawable = R.drawable.about_icon_facebook
            socialData.iconTint = R.color.about_facebook_color
            val facebookIntent = Intent()
            facebookIntent.action = Intent.ACTION_VIEW
            facebookIntent.addCategory(Intent.CATEGORY_BROWSABLE)
            appPackage = "com.facebook.katana"
            // If the installed package cannot be found, `versionCode` stays 0, which falls through
            // to the page-style URI.
            if (AboutPageUtils.isAppInstalled(aboutBuilder.context, appPackage)) {
                facebookIntent.setPackage(appPackage)
                val uri: Uri
                var versionCode = 0
                try {
                    val pInfo = aboutBuilder.context.packageManager
                        .getPackageInfo(appPackage, 0)
                    versionCode = pInfo.versionCode
                } catch (e1: PackageManager.NameNotFoundException) {
                    e1.printStackTrace()
                }
                // At or above this version code, the web address is wrapped inside the app's own
                // URI. Below it, a page URI built from `name` is used.
                if (versionCode >= 3002850) {
                    uri = Uri.parse(String.format("fb://facewebmodal/f?href=" + webUrl, name))
                } else {
                    uri = Uri.parse("fb://page/$name")
                }
                facebookIntent.data = uri
            } else {
                // When the app is not installed, the intent has no package set and simply views
                // the formatted web address.
                facebookIntent.data = Uri.parse(String.format(webUrl, name))
            }
            socialData.intent = facebookIntent
            aboutBuilder.addItem(socialData)

            // After this call the settings views are no longer in the content view, so a lookup by
            // their ids here would no longer find them.
            setContentView(aboutBuilder.create())
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    companion object {
        //Function for saving Settings
        @JvmStatic
        fun saveSettings(activity: SettingActivity, prefs: SharedPreferences) {
            val editor = prefs.edit()
            val edtSvr = activity.findViewById<TextInputEditText>(ResourceIds.ed_SSID)
            editor.putString("CustomSSID", edtSvr.text.toString())
            val edtPwd = activity.findViewById<TextInputEditText>(ResourceIds.ed_PWD)
            editor.putString("CustomPWD", edtPwd.text.toString())
            val switchWhenOocTurnWifiOff: Switch = activity.findViewById(ResourceIds.switchWhenOocTurnWifiOff)
            editor.putBoolean("WhenOocTurnWifiOff", switchWhenOocTurnWifiOff.isChecked)
            val switchWhenIcDisableOtherWiFiProfiles: Switch = activity.findViewById(ResourceIds.switchWhenIcDisableOtherWiFiProfiles)
            editor.putBoolean("WhenIcDisableOtherWiFiProfiles", switchWhenIcDisableOtherWiFiProfiles.isChecked)
            editor.apply()
        }
    }
}
