// Stand-in for the about-page library (mehdi.sakout.aboutpage): one element of the page.
package mehdi.sakout.aboutpage

import android.content.Intent

class Element {
    var title: String? = null
    /** Icon's drawable id (0: none). */
    var iconDrawable = 0
    /** Icon's colour id (0: as drawn). */
    var iconTint = 0
    /** What a tap on the row starts (null: the row only shows). */
    var intent: Intent? = null
}
