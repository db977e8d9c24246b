// Stand-in for androidx.core's IconCompat, an AAR that Maven puts on no class path: an action's icon.
package androidx.core.graphics.drawable

import android.graphics.drawable.Icon

class IconCompat(private val icon: Icon) {
    fun toIcon(): Icon = icon
}
