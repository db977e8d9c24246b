/*
 * Builds a notification that opens the settings screen when tapped, and posts it.
 * `showConfigNotification` passes a fixed title and the caller's text to `buildNotification`, then
 * posts the result under id 1. `buildNotification` copies default field values from a blank
 * `Notification` into a platform `Notification.Builder` tied to a fixed channel id. It also cuts
 * the title and text to 5120 characters and clears the per-notification alert settings. Every call
 * gets its app context from `MyApp.appContext()`.
 */
package app.notification

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompatJellybean

import com.belnozo.mobile.tss.m10_ethcradle_service.activity.SettingActivity
import com.belnozo.mobile.tss.m10_ethcradle_service.application.MyApp

object NotificationHelper {
    @JvmStatic
    fun showConfigNotification(text: String, icon: Int) {
        // The title is fixed, the caller's text becomes the content text, and `icon` must be a
        // drawable resource id used as the small icon.
        val notification = buildNotification("Tap here to configure the service", text, icon)
        val notificationManager = MyApp.appContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Because the id is always 1, a second call replaces the notification already shown
        // instead of adding another one.
        notificationManager.notify(1, notification)
    }

    @JvmStatic
    fun buildNotification(title: String?, message: String?, icon: Int): Notification {
        val notifyIntent = Intent(
            MyApp.appContext(), SettingActivity::class.java
        )
        // Request code 2 with flags 0 gives a `PendingIntent` that starts `SettingActivity` when
        // the user taps the notification.
        val notifyPendingIntent = PendingIntent.getActivity(
            MyApp.appContext(), 2, notifyIntent, 0
        )

        val context = MyApp.appContext()

        val remoteActions: MutableList<NotificationCompat.Action> = ArrayList()
        val invisibleActions: MutableList<NotificationCompat.Action> = ArrayList()

        // Empty notification whose default fields feed the builder
        val notification = Notification()
        // This timestamp is copied into `setWhen` below, and it is displayed because
        // `setShowWhen(true)` is called later.
        notification.`when` = System.currentTimeMillis()
        notification.audioStreamType = Notification.STREAM_DEFAULT
        var bundleClickActionEach: Bundle? = null

        // Title and text are cut to 5120 characters
        val intent_contentTitle: CharSequence? =
            if (title != null && title.length > 5120) title.subSequence(0, 5120) else title
        // For example, a 6000-character message keeps only its first 5120 characters, while a null
        // or shorter value passes through unchanged.
        val intent_contentText: CharSequence? =
            if (message != null && message.length > 5120) message.subSequence(0, 5120) else message

        notification.icon = icon

        var EXTRA_CHANNEL_ID: String
        val bundle = Bundle()
        // This two-argument constructor takes a channel id and needs API 26 or later; the same
        // string is assigned to `EXTRA_CHANNEL_ID` further down.
        val thisNotification = Notification.Builder(context, "M10 Ethernet Cradle")
        // Most arguments are read from the blank notification or are null, zero or false, so this
        // chain mainly contributes the time, small icon, title, text and tap intent.
        thisNotification.setWhen(notification.`when`)
            .setSmallIcon(notification.icon, notification.iconLevel)
            .setContent(notification.contentView)
            .setTicker(notification.tickerText, null)
            .setVibrate(notification.vibrate)
            .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
            .setOngoing(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
            .setOnlyAlertOnce(notification.flags and Notification.FLAG_ONLY_ALERT_ONCE != 0)
            .setAutoCancel(notification.flags and Notification.FLAG_AUTO_CANCEL != 0)
            .setDefaults(notification.defaults)
            .setContentTitle(intent_contentTitle)
            .setContentText(intent_contentText)
            .setContentInfo(null)
            .setContentIntent(notifyPendingIntent)
            .setDeleteIntent(notification.deleteIntent)
            .setFullScreenIntent(null, notification.flags and Notification.FLAG_HIGH_PRIORITY != 0)
            .setLargeIcon(null as Bitmap?)
            .setNumber(0)
            .setProgress(0, 0, false)
        thisNotification.setSubText(null)
            .setUsesChronometer(false)
            .setPriority(0)


        // Loop for setting remaining actions
        for (action in remoteActions) {
            // Each action keeps only its converted icon, with no title or intent. Its extras
            // mirror the builder flags, the semantic action is applied only on P and later, and
            // the contextual flag only on Q and later.
            val actionIcon = action.iconCompat
            val builder = Notification.Action.Builder(actionIcon?.toIcon(), null, null)
            val extras: Bundle
            extras = Bundle()
            extras.putBoolean("android.support.allowGeneratedReplies", false)
            builder.setAllowGeneratedReplies(false)
            val semanticAction = 0
            extras.putInt("android.support.action.semanticAction", semanticAction)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                builder.setSemanticAction(semanticAction)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                builder.setContextual(false)
            }
            extras.putBoolean("android.support.action.showsUserInterface", false)
            builder.addExtras(extras)
            thisNotification.addAction(builder.build())
        }

        thisNotification.setShowWhen(true)
        thisNotification.setLocalOnly(false)
            .setGroup(null)
            .setGroupSummary(false)
            .setSortKey(null)
        thisNotification.setCategory(null)
            .setColor(0)
            .setVisibility(0)
            .setPublicVersion(null)
            .setSound(notification.sound, notification.audioAttributes)

        val people: MutableList<String?> = ArrayList()
        for (s in people) {
            thisNotification.addPerson(s)
        }
        // Each invisible action is stored in a nested bundle under its index as a string key, such
        // as "0" and "1". That bundle goes under the car extensions key of both
        // `bundleClickActionEach` and `bundle`.
        if (invisibleActions.size > 0) {
            bundleClickActionEach = Bundle()
            var extras2 = bundleClickActionEach.getBundle("android.car.EXTENSIONS")
            if (extras2 == null) {
                extras2 = Bundle()
            }
            val invisibleBundle = Bundle()
            for (i in invisibleActions.indices) {
                invisibleBundle.putBundle(Integer.toString(i), NotificationCompatJellybean.getBundleForAction(invisibleActions[i]))
            }
            extras2.putBundle("invisible_actions", invisibleBundle)
            bundleClickActionEach.putBundle("android.car.EXTENSIONS", extras2)
            bundle.putBundle("android.car.EXTENSIONS", extras2)
        }
        // This receives the car-extensions bundle when invisible actions exist, and null
        // otherwise.
        thisNotification.setExtras(bundleClickActionEach)

        // Clear RemoteInputHistory
        thisNotification.setRemoteInputHistory(null as Array<CharSequence>?)

        EXTRA_CHANNEL_ID = "M10 Ethernet Cradle"
        thisNotification.setBadgeIconType(0)?.setShortcutId(null)
            ?.setTimeoutAfter(0)?.setGroupAlertBehavior(0)
        // `EXTRA_CHANNEL_ID` was just set to a non-empty literal, so this branch runs. Sound,
        // defaults, lights and vibration are cleared, leaving alert behaviour to the channel.
        if (!TextUtils.isEmpty(EXTRA_CHANNEL_ID)) {
            // With a channel: clear sound, defaults, lights and vibration
            thisNotification.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null)
        }
        // These two setters exist only from Q onward, so they are guarded by the SDK check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            thisNotification.setAllowSystemGeneratedContextualActions(true)
            thisNotification.setBubbleMetadata(null)
        }
        // The notification is only built here; `showConfigNotification` is what posts it.
        return thisNotification.build()
    }
}
