// Stand-in for the about-page library's drawable ids (d.a.a.g); the icons are in stubs/res.
package d.a.a

import com.belnozo.mobile.tss.m10_ethcradle_service.R

object g {
    val about_icon_twitter = R.drawable.about_icon_twitter
    val about_icon_facebook = R.drawable.about_icon_facebook
}
