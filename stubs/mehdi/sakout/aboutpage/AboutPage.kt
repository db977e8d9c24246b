// Stand-in for the about-page library (mehdi.sakout.aboutpage): the settings screen sets the page's
// context, description and image fields itself, which the library keeps private. Builds the about view.
package mehdi.sakout.aboutpage

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

class AboutPage(val context: Context) {
    /** Description. */
    var description: String? = null
    /** Image's drawable id. */
    var image = 0
    private val elements = ArrayList<Element>()

    fun addItem(element: Element): AboutPage {
        elements.add(element)
        return this
    }

    /** A website row whose tap opens url in the browser. */
    fun addWebsite(url: String, title: String): AboutPage {
        val address = if (url.startsWith("http://") || url.startsWith("https://")) url else "http://$url"
        // Gives the row no icon, unlike the library, whose website rows get a link icon.
        return addItem(Element().apply {
            this.title = title
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(address))
        })
    }

    /** The image, the description, then one row per element in the order added. */
    fun create(): View {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER_HORIZONTAL
        column.addView(ImageView(context).apply { setImageResource(image) })
        column.addView(TextView(context).apply { text = description; gravity = Gravity.CENTER })
        for (element in elements) {
            val row = TextView(context)
            row.text = element.title
            row.setPadding(16, 16, 16, 16)
            if (element.iconDrawable != 0) {
                val icon = context.getDrawable(element.iconDrawable)!!.mutate()
                if (element.iconTint != 0) icon.setTint(context.getColor(element.iconTint))
                row.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
                row.compoundDrawablePadding = 16
            }
            element.intent?.let { intent -> row.setOnClickListener { context.startActivity(intent) } }
            column.addView(row)
        }
        return ScrollView(context).apply { addView(column) }
    }
}
