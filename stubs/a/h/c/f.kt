// Stand-in for a support library's notification bundle helper (obfuscated as a.h.c.f), not served here.
package a.h.c

import android.os.Bundle

object f {
    /** The action's Bundle. */
    @JvmStatic
    fun a(action: e): Bundle = Bundle().apply { putParcelable("icon", action.a?.b()) }
}
