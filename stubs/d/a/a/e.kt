// Stand-in for the about-page library's colour ids (d.a.a.e); the colours are in stubs/res.
package d.a.a

import com.belnozo.mobile.tss.m10_ethcradle_service.R

object e {
    val about_twitter_color = R.color.about_twitter_color
    val about_facebook_color = R.color.about_facebook_color
}
