// Stand-in for outside helper code under an obfuscated name (a.b.k.o), not served here.
package a.b.k

import android.content.Context
import android.content.pm.PackageManager

object o {
    /** text padded at its end with padChar to length. */
    @JvmStatic
    fun a(text: String, length: Int, padChar: Char): String = text.padEnd(length, padChar)

    /** Whether the app packageName is installed. */
    @JvmStatic
    fun b(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
