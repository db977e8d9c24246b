/*
 * Boots the app under Robolectric and finds the launcher activity by the class name in the
 * package's launch intent. It drives that activity to resumed and drains the main looper, then
 * walks the view tree to print each control. Last, it renders the decor view into a bitmap and
 * saves it as a PNG.
 */
package com.belnozo.mobile.tss.m10_ethcradle_service

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: does the launcher's part under Robolectric, Android's host here. Opens the activity
 * that the manifest's launcher intent names, prints its state and writes target/screen.png.
 * Run it with `mvn -q test -Dtest=AppLauncher` (`mvn test` leaves it out: its name lacks "Test").
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // The !! throws NullPointerException if the manifest declares no launcher activity, and
        // the run stops there.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // views are attached and laid out.
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // Runs the tasks posted during setup, so the printed state and the picture include their
        // effects.
        shadowOf(Looper.getMainLooper()).idle()
        println("Screen: ${activity.title}")
        printViews(activity.window.decorView)
        val root = activity.window.decorView
        // Uses the size Robolectric's native graphics gave the decor view in layout.
        // Bitmap.createBitmap throws IllegalArgumentException if either side is 0.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the working directory of the test run.
        val file = File("target/screen.png")
        // PNG is lossless, so the quality of 100 has no effect. use closes the stream even if
        // compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun printViews(view: View) {
        // A view with no id prints with an empty name, and so does an id with no resource entry
        // name.
        val name = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else ""
        // The order matters. CompoundButton is checked before Button because it extends Button, so
        // a switch prints its on/off state rather than enabled/disabled. Plain TextViews,
        // ImageViews and other leaves print nothing.
        when (view) {
            is CompoundButton -> println("  $name: \"${view.text}\" ${if (view.isChecked) "on" else "off"}")
            is Button -> println("  $name: \"${view.text}\" ${if (view.isEnabled) "enabled" else "disabled"}")
            is EditText -> println("  $name: \"${view.text}\" (hint \"${view.hint}\")")
            is ViewGroup -> for (i in 0 until view.childCount) printViews(view.getChildAt(i))
        }
    }
}
