/*
 * On OK, copies the dialog field's text into the settings screen's ed_PWD field, which it looks up
 * through the activity, then hides the keyboard with the dialog field's window token. Copying the
 * text changes the screen's password field, and SettingActivityTest relies on that change to
 * enable Save after OK.
 */
package app.dialog

import android.content.DialogInterface
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import app.ResourceIds
import com.belnozo.mobile.tss.m10_ethcradle_service.activity.SettingActivity

/** The password dialog's OK: the typed password goes into the screen's password field. */
class PositiveClickListener(
    private val activity: SettingActivity,
    private val imm: InputMethodManager,
    private val pass: EditText?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The lookup runs on each tap rather than once at construction, so it finds ed_PWD in
        // whichever layout the activity shows when OK is pressed.
        activity.findViewById<EditText>(ResourceIds.ed_PWD).setText(pass?.text)
        imm.hideSoftInputFromWindow(pass?.windowToken, 0)
    }
}
