/*
 * Gathers the settings screen's view ids from the generated R class into one object, so that code
 * in other packages can read them as plain ResourceIds members.
 */
package app

import com.belnozo.mobile.tss.m10_ethcradle_service.R

/** The settings screen's view ids. */
object ResourceIds {
    val lay_SSID = R.id.lay_SSID
    val ed_SSID = R.id.ed_SSID
    val lay_PWD = R.id.lay_PWD
    val ed_PWD = R.id.ed_PWD
    val switchWhenOocTurnWifiOff = R.id.switchWhenOocTurnWifiOff
    val switchWhenIcDisableOtherWiFiProfiles = R.id.switchWhenIcDisableOtherWiFiProfiles
    val btnSave = R.id.btnSave
    val btnCancel = R.id.btnCancel
}
