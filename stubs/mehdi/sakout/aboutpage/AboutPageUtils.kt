// Stand-in for the about-page library (mehdi.sakout.aboutpage): its check for an installed app.
package mehdi.sakout.aboutpage

import android.content.Context
import android.content.pm.PackageManager

object AboutPageUtils {
    /** Whether the app packageName is installed. */
    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
