/*
 * Prepares the machine running the tests as the device the app expects: real su, files under
 * /data, and three apps in Robolectric's package manager. prepare resets the shared su program and
 * the view-model factory, deletes the settings file and module folder, then writes the given
 * settings and, when module is true, an empty sepolicy.rule, and installs the apps. clean undoes
 * the files, and waitUntil lets tests wait for work on other threads by idling the main looper
 * between checks.
 */
package com.peldevia.clipboardmanager

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import util.Shell
import java.io.File

/** The device stand-in for tests: this machine's su, its /data folders, and a few installed apps. */
object Device {
    /**
     * Fixed absolute paths, so the tests need write access to /data on the machine that runs them.
     */
    val settingsFile = File("/data/local/tmp/com.peldevia.clipboardmanager.settings.json")
    val moduleDir = File("/data/adb/modules/sunshine_clipboard_manager")

    /** Package name to label; the labels sort otherwise than the names. */
    val apps = mapOf("com.example.zeta" to "Alpha Notes", "com.example.alpha" to "Zebra Chat", "com.example.mid" to "Mango Mail")

    fun prepare(settings: String? = null, module: Boolean = true) {
        // The view-model factory keeps the first test's Application in a static field: one process, one app.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Undoes a broken su path set by an earlier test, since the Session is shared.
        Shell.Holder.instance.program = "su"
        File("/data/local/tmp").mkdirs()
        File("/data/adb/modules").mkdirs()
        clean()
        // null leaves no settings file, and "{}" gives an empty map.
        settings?.let { settingsFile.writeText(it) }
        // An empty sepolicy.rule in the module folder is enough for the start-up checks to find
        // the module.
        if (module) File(moduleDir.apply { mkdirs() }, "sepolicy.rule").writeText("")
        apps.forEach { (name, label) -> install(name, label) }
    }

    fun install(name: String, label: String) {
        // nonLocalizedLabel makes loadLabel return the label without any string resource.
        val app = ApplicationInfo().apply { packageName = name; nonLocalizedLabel = label }
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = name; applicationInfo = app })
    }

    fun clean() {
        settingsFile.delete()
        moduleDir.deleteRecursively()
    }

    /** Runs the main looper until the condition holds, while the IO work goes on in its threads. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        // A ten-second deadline counted from the first call.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // The condition is checked after each idle and before the deadline test, so a success
            // at the last moment still returns.
            if (condition()) return
            // check throws IllegalStateException with the name of what was awaited.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }
}
