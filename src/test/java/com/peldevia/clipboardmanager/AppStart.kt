/*
 * Runs the app's first start under Robolectric and prints what a user would see: the consent
 * dialog, the toolbar title, whether the settings file exists, one line per listed app with its
 * modes, and later dialogs. It also saves a PNG screenshot drawn with native graphics.
 * prepare(module = false) leaves the module folder out, so the start-up checks add another dialog
 * after the list loads.
 */
package com.peldevia.clipboardmanager

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.settings.AppListAdapter
import com.peldevia.clipboardmanager.Device.waitUntil
import com.peldevia.clipboardmanager.activity.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The README's start of the app: MainActivity on the device stand-in, as a user sees it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /**
     * How many shown dialogs have been printed, so each call prints only the new ones.
     */
    private var printed = 0

    private fun printDialogs() = ShadowDialog.getShownDialogs().drop(printed).forEach { dialog ->
        printed++
        val title = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text
        val message = dialog.findViewById<TextView>(android.R.id.message)?.text
        println("[dialog] $title: $message")
    }

    @Test
    fun start() {
        Device.prepare(module = false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        printDialogs()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        println("(Agree pressed)")
        waitUntil("the app list") { activity.binding.recyclerView.adapter != null && !activity.binding.swipeRefresh.isRefreshing }
        // More than one shown dialog means the start-up checks have shown theirs after the consent
        // dialog.
        waitUntil("the start-up checks") { ShadowDialog.getShownDialogs().size > 1 }
        println("[toolbar] ${activity.binding.toolbar.title}")
        println("[settings file] ${Device.settingsFile} exists: ${Device.settingsFile.exists()}")
        for (app in (activity.binding.recyclerView.adapter as AppListAdapter).apps) {
            println("[row] ${app.applicationInfo.loadLabel(activity.packageManager)} | ${app.applicationInfo.packageName} | read ${app.type[0]}, write ${app.type[1]}")
        }
        printDialogs()

        val root = activity.window.decorView
        // Robolectric does not lay out the window on its own, so the decor view is measured and
        // laid out at 1080 by 1920 before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Relative to the working directory, which is the project root under the build.
        val png = File("target/app-screenshot.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[screenshot] ${png.absolutePath}")
    }
}
