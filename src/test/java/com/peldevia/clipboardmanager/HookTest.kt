/*
 * Drives the clipboard module through XposedHost and checks what each package gets when it reads
 * or writes the clip. Each test loads the module afresh, writes the settings file, copies and
 * reads clips as different packages, and answers the overlays the module shows. By what the tests
 * assert, each package stores [read, write] modes: 1 asks, 2 allows and 3 refuses. A package that
 * is absent from the file is asked, and with no settings file every call passes.
 */
package com.peldevia.clipboardmanager

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.peldevia.clipboardmanager.Device.settingsFile
import com.peldevia.clipboardmanager.Device.waitUntil
import de.robv.android.xposed.XposedHost
import dialog.DialogView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class HookTest {
    /**
     * Robolectric's application, whose window manager and clipboard service are where the overlay
     * checks and the allowed-write check look.
     */
    private val app: Context = RuntimeEnvironment.getApplication()
    private lateinit var host: XposedHost

    @Before
    fun start() {
        Device.prepare()
        // A new host per test clears the hooks and loads and starts the module again, after
        // Device.prepare has run.
        host = XposedHost(app)
    }

    @After
    fun clean() = Device.clean()

    /** Writes the settings file with a new modification time; the next interception decides by it. */
    private fun settings(json: String) {
        settingsFile.writeText(json)
        // Moves the stamp 2000 ms past the one the write set. A file stamped t is then seen at
        // t+2000, so two writes within the clock's resolution still differ.
        settingsFile.setLastModified(settingsFile.lastModified() + 2000)
    }

    /**
     * waitUntil gets a condition that always holds, so the check that counts is the assertion that
     * no DialogView is shown.
     */
    private fun assertNoOverlay() = waitUntil("no overlay") { true }.also { assertTrue(overlays().isEmpty()) }

    /**
     * Writes as the package android, whose calls pass unasked in these tests.
     */
    private fun copy(text: String) = host.setPrimaryClip(ClipData.newPlainText("label", text), "android", 0)

    /**
     * Gives null when there is no clip. A refused read gives a clip with empty text, so the tests
     * compare with the empty string.
     */
    private fun read(pkg: String) = host.getPrimaryClip(pkg, 0)?.getItemAt(0)?.text?.toString()

    /**
     * Every view that Robolectric records as added to the window manager, narrowed to the module's
     * DialogView overlays.
     */
    private fun overlays() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views.filterIsInstance<DialogView>()

    private fun overlay(): DialogView {
        // single() fails if two overlays show at once, so this also checks that queued questions
        // appear one at a time.
        waitUntil("the overlay") { overlays().isNotEmpty() }
        return overlays().single()
    }

    private fun DialogView.title() = findViewById<TextView>(R.id.title)!!.text.toString()

    private fun DialogView.press(id: Int) {
        findViewById<Button>(id)!!.performClick()
        // Waiting for the removal keeps the next overlay() from finding this one still attached.
        waitUntil("the overlay to close") { this !in overlays() }
    }

    @Test
    fun h1ReadsAskAndFollowTheStoredMode() {
        settings("{}")
        copy("secret")
        // An unlisted package is refused at first and then asked. The title joins the label
        // expected for this package, the read title and the clip text.
        assertEquals("", read("com.example.zeta"))
        val ask = overlay()
        assertEquals("Alpha Notes" + app.getString(R.string.permission_read_title) + ":secret", ask.title())
        // button1 allows for good: the entry becomes [2,1], so reads are allowed and writes still
        // ask.
        ask.press(R.id.button1)
        waitUntil("the stored choice") { settingsFile.readText() == """{"com.example.zeta":[2,1]}""" }
        assertEquals("secret", read("com.example.zeta"))

        assertEquals("", read("com.example.mid"))
        // button2 allows this one read: the next read is refused and asks again.
        overlay().press(R.id.button2)
        assertEquals("secret", read("com.example.mid"))
        assertEquals("", read("com.example.mid"))
        // button3 refuses once and stores nothing.
        overlay().press(R.id.button3)

        assertEquals("secret", read("android"))
        // Mode 3 refuses without asking, and mode 1 asks, as the URI read below shows.
        settings("""{"com.example.alpha":[3,1],"com.example.mid":[1,1]}""")
        assertEquals("", read("com.example.alpha"))
        assertNoOverlay()

        host.setPrimaryClip(ClipData.newRawUri("label", Uri.parse("content://notes/1")), "android", 0)
        assertEquals("", read("com.example.mid"))
        // A URI clip has no text, so the title ends in a bare colon.
        assertEquals("Mango Mail" + app.getString(R.string.permission_read_title) + ":", overlay().title())
        overlay().press(R.id.button3)

        // With no settings file, every read passes and no overlay shows.
        settingsFile.delete()
        // Read in full, because read() would give null for the text of a URI item.
        assertEquals("content://notes/1", host.getPrimaryClip("com.example.mid", 0)!!.getItemAt(0).uri.toString())
        assertNoOverlay()
    }

    @Test
    fun h2WritesAskAndFollowTheStoredMode() {
        settings("""{"com.example.alpha":[1,3],"com.example.mid":[1,2]}""")
        copy("old")
        // Write mode 3 drops the clip, so the package android still reads old.
        host.setPrimaryClip(ClipData.newPlainText("label", "dropped"), "com.example.alpha", 0)
        assertEquals("old", read("android"))
        host.setPrimaryClip(ClipData.newPlainText("label", "passed"), "com.example.mid", 0)
        assertEquals("passed", read("android"))

        // An unlisted writer is asked, and the clip is held until the answer comes.
        host.setPrimaryClip(ClipData.newPlainText("label", "asked"), "com.example.zeta", 0)
        assertEquals("passed", read("android"))
        val ask = overlay()
        assertEquals("Alpha Notes" + app.getString(R.string.permission_write_title) + ":asked", ask.title())
        // After button2 the clip is found on the application's ClipboardManager rather than read
        // back through the host.
        ask.press(R.id.button2)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("asked", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // A URI write is asked about too and stays held.
        host.setPrimaryClip(ClipData.newRawUri("label", Uri.parse("content://notes/2")), "com.example.zeta", 0)
        assertEquals("passed", read("android"))
        overlay().press(R.id.button3)
    }

    @Test
    fun h3TheAppsSettingsFileDecidesAndOverlaysQueue() {
        settings("{}")
        copy("text")
        // Two refused reads queue two overlays, shown one at a time in call order.
        assertEquals("", read("com.example.zeta"))
        assertEquals("", read("com.example.mid"))
        val first = overlay()
        assertTrue(first.title().startsWith("Alpha Notes"))
        // button4 refuses for good and is stored as [3,1]. button3 on the second overlay stores
        // nothing, so only zeta's entry reaches the file.
        first.press(R.id.button4)
        val second = overlay()
        assertTrue(second.title().startsWith("Mango Mail"))
        second.press(R.id.button3)
        waitUntil("the rejection stored") { settingsFile.readText() == """{"com.example.zeta":[3,1]}""" }

        // A newer file replaces the stored rejection: mode 2 now allows zeta's read without
        // asking.
        settings("""{"com.example.zeta":[2,3]}""")
        assertEquals("text", read("com.example.zeta"))
        assertNoOverlay()

        // Every call on this window manager throws, so the next overlay cannot be added.
        val failing = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WindowManager::class.java)) { _, _, _ -> throw IllegalStateException("rejected") }
        val context = Shadow.extract<ShadowContextImpl>((app as Application).baseContext)
        val windowManager = app.getSystemService(Context.WINDOW_SERVICE)
        context.setSystemService(Context.WINDOW_SERVICE, failing)
        assertEquals("", read("com.example.mid"))
        // The same always-true wait as in assertNoOverlay, taken while the throwing window manager
        // is still set.
        waitUntil("the failed overlay") { true }
        context.setSystemService(Context.WINDOW_SERVICE, windowManager)
        // With the real window manager back, the next refused read shows its overlay, so the
        // failed attempt left nothing stuck.
        assertEquals("", read("com.example.mid"))
        overlay().press(R.id.button3)
    }
}
