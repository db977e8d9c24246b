/*
 * On Cancel, only hides the soft keyboard through the given InputMethodManager, using the dialog
 * field's window token. Nothing is written back to the screen, and when pass is null the token
 * handed over is null as well.
 */
package app.dialog

import android.content.DialogInterface
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/** The password dialog's Cancel: the password field stays as it was. */
class NegativeClickListener(
    private val imm: InputMethodManager,
    private val pass: EditText?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        imm.hideSoftInputFromWindow(pass?.windowToken, 0)
    }
}
