// Stand-in for a support-library activity (obfuscated as a.b.k.e), not served here: a plain Activity.
package a.b.k

import android.app.Activity

open class e : Activity()
