// Stand-in for a support library's notification action (obfuscated as a.h.c.e), not served here.
package a.h.c

import android.graphics.drawable.Icon

class e {
    /** The action's icon. */
    var a: ActionIcon? = null

    class ActionIcon(private val icon: Icon) {
        fun b(): Icon = icon
    }
}
