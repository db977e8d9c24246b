// Stand-in for androidx.core's NotificationCompatJellybean, whose getBundleForAction the library
// keeps package-private: an action's Bundle.
package androidx.core.app

import android.os.Bundle

object NotificationCompatJellybean {
    /**
     * Puts only the icon in the bundle; androidx's version also puts the action's title and intent
     * there.
     */
    @JvmStatic
    fun getBundleForAction(action: NotificationCompat.Action): Bundle =
        Bundle().apply { putParcelable("icon", action.iconCompat?.toIcon()) }
}
