// Stand-in for the about-page library (d.a.a), not served here: one element of the page.
package d.a.a

import android.content.Intent

class c_2 {
    /** Title. */
    var a: String? = null
    /** Icon's drawable id (0: none). */
    var b = 0
    /** Icon's colour id (0: as drawn). */
    var c = 0
    /** What a tap on the row starts (null: the row only shows). */
    var d: Intent? = null
}
