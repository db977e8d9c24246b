// Stand-in for the about-page library (d.a.a), not served here: builds the about view.
package d.a.a

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

class b_2(val a_4: Context) {
    /** Description. */
    var d_4: String? = null
    /** Image's drawable id. */
    var e_3 = 0
    private val elements = ArrayList<c_2>()

    fun a(element: c_2): b_2 {
        elements.add(element)
        return this
    }

    /** A website row whose tap opens url in the browser. */
    fun a(url: String, title: String): b_2 {
        val address = if (url.startsWith("http://") || url.startsWith("https://")) url else "http://$url"
        return a(c_2().apply {
            a = title
            d = Intent(Intent.ACTION_VIEW, Uri.parse(address))
        })
    }

    /** The image, the description, then one row per element in the order added. */
    fun a(): View {
        val column = LinearLayout(a_4)
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER_HORIZONTAL
        column.addView(ImageView(a_4).apply { setImageResource(e_3) })
        column.addView(TextView(a_4).apply { text = d_4; gravity = Gravity.CENTER })
        for (element in elements) {
            val row = TextView(a_4)
            row.text = element.a
            row.setPadding(16, 16, 16, 16)
            if (element.b != 0) {
                val icon = a_4.getDrawable(element.b)!!.mutate()
                if (element.c != 0) icon.setTint(a_4.getColor(element.c))
                row.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
                row.compoundDrawablePadding = 16
            }
            element.d?.let { intent -> row.setOnClickListener { a_4.startActivity(intent) } }
            column.addView(row)
        }
        return ScrollView(a_4).apply { addView(column) }
    }
}
