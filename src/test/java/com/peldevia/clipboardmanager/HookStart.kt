/*
 * Drives the clipboard hook through XposedHost with mid allowed both ways, alpha rejected both
 * ways and zeta without stored modes. After each write it prints what the clipboard holds, and
 * after each read what the package got. zeta's read is expected to bring up one DialogView
 * overlay. Pressing its first button must store a choice for zeta, after which zeta reads again.
 */
package com.peldevia.clipboardmanager

import android.content.ClipData
import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.peldevia.clipboardmanager.Device.waitUntil
import de.robv.android.xposed.XposedHost
import dialog.DialogView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The README's start of the hook: HookFramework in the Xposed and system-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class HookStart {
    @Test
    fun start() {
        val app: Context = RuntimeEnvironment.getApplication()
        // alpha gets [3, 3] and mid gets [2, 2], and zeta has no entry.
        Device.prepare(settings = """{"com.example.alpha":[3,3],"com.example.mid":[2,2]}""")
        val host = XposedHost(app)
        println("settings file: ${Device.settingsFile.readText()}")
        // Picks the overlays out of the views held by Robolectric's window manager shadow.
        val overlays = { Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views.filterIsInstance<DialogView>() }
        fun write(pkg: String, text: String) {
            host.setPrimaryClip(ClipData.newPlainText("label", text), pkg, 0)
            // Reading back as android shows what the clipboard holds after the write, whatever the
            // writer's modes allowed.
            println("$pkg writes \"$text\"; the clipboard holds \"${host.getPrimaryClip("android", 0)?.getItemAt(0)?.text}\"")
        }
        fun read(pkg: String) = println("$pkg reads \"${host.getPrimaryClip(pkg, 0)?.getItemAt(0)?.text}\"")

        write("android", "meeting at 10")
        read("com.example.mid")
        read("com.example.alpha")
        write("com.example.alpha", "spam")
        write("com.example.mid", "lunch at 12")
        read("com.example.zeta")
        waitUntil("the overlay") { overlays().isNotEmpty() }
        // single() fails unless exactly one overlay is up.
        val overlay = overlays().single()
        println("overlay: ${overlay.findViewById<TextView>(R.id.title)!!.text}")
        val button = overlay.findViewById<Button>(R.id.button1)!!
        println("pressing \"${button.text}\"")
        button.performClick()
        // Waits until the button's choice for zeta has reached the settings file.
        waitUntil("the stored choice") { "com.example.zeta" in Device.settingsFile.readText() }
        println("settings file: ${Device.settingsFile.readText()}")
        // Gives the remaining work time to finish before zeta's final read.
        Thread.sleep(300)
        read("com.example.zeta")
    }
}
