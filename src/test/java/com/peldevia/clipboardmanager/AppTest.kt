/*
 * Checks the main screen under Robolectric with the files, su and apps that Device sets up. It
 * covers privacy consent, the menu, the label-sorted app list with stored modes and
 * pull-to-refresh, and the mode dialog and how it stores choices. It also covers creation of the
 * settings file and module through the root shell, and the warnings when either is absent. Each
 * test starts with Device.prepare. agreed pre-stores consent so only a1 sees the privacy dialog,
 * and clean deletes the files afterwards.
 */
package com.peldevia.clipboardmanager

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.settings.AppListAdapter
import app.settings.PermissionRadioListener
import app.settings.ShowPermissionDialogListener
import com.peldevia.clipboardmanager.Device.waitUntil
import com.peldevia.clipboardmanager.activity.main.MainActivity
import model.PackageSetting
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import util.Shell
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermissions

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun agreed() {
        // A stored version of 1 counts as consent, so launches skip the privacy dialog unless a
        // test clears it.
        context.getSharedPreferences("app_settings", 0).edit().putInt("version", 1).commit()
    }

    @After
    fun clean() = Device.clean()

    private fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.press(button: Int) {
        getButton(button).performClick()
        // Idling the main looper runs whatever the click posted before the test asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun AlertDialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun waitForDialog(message: String): AlertDialog {
        // Matching both showing and message avoids taking an earlier dialog that is still the
        // latest.
        waitUntil(message) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { it.isShowing && it.message() == message } == true }
        return latestDialog()
    }

    private fun MainActivity.adapter(): AppListAdapter {
        waitUntil("the app list") { binding.recyclerView.adapter != null }
        return binding.recyclerView.adapter as AppListAdapter
    }

    private fun labels(adapter: AppListAdapter) = adapter.apps.map { it.applicationInfo.loadLabel(context.packageManager).toString() }

    @Test
    fun a1FirstStartAsksForPrivacyConsentOnce() {
        // Clearing the preferences removes version, so the privacy dialog shows.
        context.getSharedPreferences("app_settings", 0).edit().clear().commit()
        Device.prepare()
        val first = launch()
        val privacy = latestDialog()
        assertEquals(first.getString(R.string.privacy_text), privacy.message())
        privacy.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(1, context.getSharedPreferences("app_settings", 0).getInt("version", -1))
        // At least, because the package manager may list more apps than Device installs.
        assertTrue(first.adapter().itemCount >= Device.apps.size)

        launch()
        // A second launch after consent shows no new dialog, so the latest is still the same
        // object.
        assertSame(privacy, ShadowDialog.getLatestDialog())

        context.getSharedPreferences("app_settings", 0).edit().clear().commit()
        val declined = launch()
        latestDialog().press(DialogInterface.BUTTON_NEGATIVE)
        // Declining consent must finish the activity.
        assertTrue(declined.isFinishing)
    }

    @Test
    fun a2PrivacyMenuShowsThePrivacyText() {
        Device.prepare()
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.privacy)
        val dialog = latestDialog()
        assertEquals(activity.getString(R.string.privacy_text), dialog.message())
        assertEquals(activity.getString(R.string.done), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
    }

    @Test
    fun a3ListsInstalledAppsByLabelWithStoredModesAndReloads() {
        Device.prepare(settings = """{"com.example.mid":[2,3]}""")
        val activity = launch()
        val adapter = activity.adapter()
        val ours = adapter.apps.filter { it.applicationInfo.packageName in Device.apps }
        // Package names sort alpha, mid, zeta, but the labels must come out Alpha Notes (zeta),
        // Mango Mail (mid), Zebra Chat (alpha), so the list follows labels.
        assertEquals(listOf("Alpha Notes", "Mango Mail", "Zebra Chat"), labels(adapter).filter { it in Device.apps.values })
        // ours keeps list order, so the modes read zeta [1, 1], then mid [2, 3] from the settings,
        // then alpha [1, 1] by default.
        assertEquals(listOf(listOf(1, 1), listOf(2, 3), listOf(1, 1)), ours.map { it.type })

        val list = activity.binding.recyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // ours[0] is zeta's row, and its view holder exists only after the measure and layout
        // above.
        val row = list.findViewHolderForAdapterPosition(adapter.apps.indexOf(ours[0])) as AppListAdapter.AppViewHolder
        assertEquals("Alpha Notes", row.titleView.text.toString())
        assertEquals("com.example.zeta", row.summaryView.text.toString())

        Device.install("com.example.new", "Beta Books")
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // is read by reflection and called as a swipe would call it.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(activity.binding.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil("the reloaded list") { "Beta Books" in labels(activity.binding.recyclerView.adapter as AppListAdapter) }
        assertFalse(activity.binding.swipeRefresh.isRefreshing)
    }

    @Test
    fun a4ModeDialogStoresTheChoice() {
        Device.prepare(settings = "{}")
        val activity = launch()
        val adapter = activity.adapter()
        val position = adapter.apps.indexOfFirst { it.applicationInfo.packageName == "com.example.mid" }
        // The listener is built for mid's position directly, and onClick gets null for its view.
        val click = ShowPermissionDialogListener(adapter, position)

        click.onClick(null)
        latestDialog().findViewById<RadioGroup>(R.id.radioGroup)!!.check(R.id.radioButton_allow_read)
        latestDialog().press(DialogInterface.BUTTON_NEGATIVE)
        // Cancelling must leave the file at {} and the modes at [1, 1].
        assertEquals("{}", Device.settingsFile.readText())
        assertEquals(listOf(1, 1), adapter.apps[position].type)

        click.onClick(null)
        val dialog = latestDialog()
        // The reopened dialog presets the default button, not the cancelled choice.
        assertEquals(R.id.radioButton_default, dialog.findViewById<RadioGroup>(R.id.radioGroup)!!.checkedRadioButtonId)
        dialog.findViewById<RadioGroup>(R.id.radioGroup)!!.check(R.id.radioButton_allow_read)
        dialog.press(DialogInterface.BUTTON_POSITIVE)
        // Allow read maps to [2, 3]. Saving writes the whole map as compact JSON and updates both
        // the posted list and idMap.
        assertEquals("""{"com.example.mid":[2,3]}""", Device.settingsFile.readText())
        assertEquals(listOf(2, 3), activity.viewModel.appList.value!![position].type)
        assertEquals(listOf(2, 3), activity.viewModel.idMap["com.example.mid"])
    }

    @Test
    fun a5StartCreatesTheSettingsFileThroughTheRootShell() {
        Device.prepare()
        launch()
        val private = PosixFilePermissions.fromString("rw-rw----")
        // The file must appear with rw-rw---- permissions. Waiting on both conditions avoids
        // seeing it before its mode is set.
        waitUntil("the settings file") { Device.settingsFile.exists() && Files.getPosixFilePermissions(Device.settingsFile.toPath()) == private }

        Device.clean()
        Shell.Holder.instance.program = "/nonexistent/su"
        val activity = launch()
        waitUntil("the spinner to stop") { !activity.binding.swipeRefresh.isRefreshing }
        // An absence cannot be waited for, so after the spinner stops the test sleeps briefly to
        // give any late write its chance before checking.
        Thread.sleep(300)
        assertFalse(Device.settingsFile.exists())
    }

    @Test
    fun a6MissingModuleWarnsAndCancelCloses() {
        Device.prepare(module = false)
        val activity = launch()
        val warning = waitForDialog(activity.getString(R.string.no_magisk_file))
        warning.press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(activity.isFinishing)

        // With the module present, no dialog shown after this launch may carry the warning.
        Device.prepare(module = true)
        val shown = ShadowDialog.getShownDialogs().size
        launch().adapter()
        // The sleep followed by a waitUntil that holds at once gives late start-up work time and
        // then one looper idle, so any warning would already be among the shown dialogs.
        Thread.sleep(500)
        waitUntil("start-up") { true }
        assertTrue(ShadowDialog.getShownDialogs().drop(shown).none { (it as AlertDialog).message() == activity.getString(R.string.no_magisk_file) })
    }

    @Test
    fun a7DoneInstallsTheModule() {
        Device.prepare(module = false)
        var activity = launch()
        waitForDialog(activity.getString(R.string.no_magisk_file)).press(DialogInterface.BUTTON_POSITIVE)
        waitForDialog(activity.getString(R.string.magisk_file_write_ok))
        // Done must copy the sepolicy.rule asset byte for byte over the empty one prepare wrote,
        // and write a module.prop that names the module id.
        assertEquals(context.assets.open("sepolicy.rule").readBytes().toList(), File(Device.moduleDir, "sepolicy.rule").readBytes().toList())
        assertTrue(File(Device.moduleDir, "module.prop").readText().contains("id=sunshine_clipboard_manager"))

        Device.prepare(module = false)
        activity = launch()
        val warning = waitForDialog(activity.getString(R.string.no_magisk_file))
        // su is broken only after start-up, so the launch checks pass and only the module write
        // fails.
        Shell.Holder.instance.program = "/nonexistent/su"
        warning.press(DialogInterface.BUTTON_POSITIVE)
        waitForDialog(activity.getString(R.string.magisk_file_write_fail))
    }

    @Test
    fun a8NoRootShellShowsThePermissionWarning() {
        Device.prepare()
        Shell.Holder.instance.program = "/nonexistent/su"
        val activity = launch()
        // With su unable to start, the start-up checks must end in the no_permission dialog.
        waitForDialog(activity.getString(R.string.no_permission))
    }

    /**
     * Builds an adapter over rows for mid's ApplicationInfo with the given modes, each copied into
     * a new ArrayList. Every save callback appends to saved, and context is set to the activity so
     * dialogs can show.
     */
    private fun settingsAdapter(activity: MainActivity, vararg modes: List<Int>, saved: MutableList<PackageSetting> = mutableListOf()) =
        AppListAdapter(modes.map { PackageSetting(context.packageManager.getApplicationInfo("com.example.mid", 0), ArrayList(it)) },
            context.packageManager) { info, _ -> saved.add(info) }.apply { this.context = activity }

    @Test
    fun modeDialogPresetAndTitleFollowTheModeCode() {
        Device.prepare()
        val activity = launch()
        // Each pair is [read, write]. Codes with no matching button, here [1, 1], [3, 1] and [4,
        // 9], preset the default button.
        val codes = listOf(listOf(2, 2), listOf(2, 3), listOf(3, 2), listOf(3, 3), listOf(1, 1), listOf(3, 1), listOf(4, 9))
        val adapter = settingsAdapter(activity, *codes.toTypedArray())
        val expected = listOf(R.id.radioButton_allow_read_write, R.id.radioButton_allow_read, R.id.radioButton_allow_write,
            R.id.radioButton_reject, R.id.radioButton_default, R.id.radioButton_default, R.id.radioButton_default)
        val s = { id: Int -> activity.getString(id) }
        // A title joins the read and write texts for its code, so [2, 3] gives choose_read_2 plus
        // choose_write_3. [4, 9] has no text, which leaves choose alone.
        val titles = listOf(s(R.string.choose_read_2) + s(R.string.choose_write_2), s(R.string.choose_read_2) + s(R.string.choose_write_3),
            s(R.string.choose_read_3) + s(R.string.choose_write_2), s(R.string.choose_read_3) + s(R.string.choose_write_3),
            s(R.string.choose_read_1) + s(R.string.choose_write_1), s(R.string.choose_read_3) + s(R.string.choose_write_1), "")
        codes.indices.forEach { i ->
            ShowPermissionDialogListener(adapter, i).onClick(null)
            val dialog = latestDialog()
            assertEquals("code ${codes[i]}", expected[i], dialog.findViewById<RadioGroup>(R.id.radioGroup)!!.checkedRadioButtonId)
            assertEquals(s(R.string.choose) + titles[i], dialog.title())
        }
    }

    @Test
    fun radioButtonsMapToReadAndWriteModes() {
        Device.prepare()
        val activity = launch()
        val saved = mutableListOf<PackageSetting>()
        // The row starts at [9, 9], so every button must overwrite both modes.
        val adapter = settingsAdapter(activity, listOf(9, 9), saved = saved)
        val group = activity.layoutInflater.inflate(R.layout.list_setting, null) as RadioGroup
        // Each button sets [read, write]: allow read gives read 2 and write 3, and reject gives 3
        // on both sides.
        val mapping = mapOf(R.id.radioButton_default to listOf(1, 1), R.id.radioButton_allow_read to listOf(2, 3),
            R.id.radioButton_allow_write to listOf(3, 2), R.id.radioButton_allow_read_write to listOf(2, 2), R.id.radioButton_reject to listOf(3, 3))
        mapping.forEach { (button, modes) ->
            group.check(button)
            PermissionRadioListener(group, adapter, 0).onClick(null, 0)
            assertEquals(modes, adapter.apps[0].type)
        }
        // Each click stores once, so five buttons give five saves.
        assertEquals(mapping.size, saved.size)
    }
}
