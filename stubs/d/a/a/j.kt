// Stand-in for the about-page library's string ids (d.a.a.j); the strings are in stubs/res.
package d.a.a

import com.belnozo.mobile.tss.m10_ethcradle_service.R

object j {
    val about_twitter = R.string.about_twitter
    val about_facebook = R.string.about_facebook
}
