// Stand-in for androidx.core's NotificationCompat, an AAR that Maven puts on no class path: the
// notification action type that the notification helper lists.
package androidx.core.app

import androidx.core.graphics.drawable.IconCompat

class NotificationCompat {
    /**
     * Carries only an icon, unlike androidx's Action, which also holds a title and a
     * PendingIntent.
     */
    class Action(val iconCompat: IconCompat?)
}
