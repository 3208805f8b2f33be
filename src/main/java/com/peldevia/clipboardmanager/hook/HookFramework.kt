/*
 * Puts a per-app permission gate on the system clipboard service, so each clipboard read or write
 * is allowed, blocked, or held while the user is asked. Once ActivityThread.systemMain has run,
 * hooks on getPrimaryClip and setPrimaryClip reload the JSON settings file if its modification
 * time has changed. They then look up the calling package's value for that operation in
 * settingMap. An "ask" value blanks the read or cancels the write and builds a dialog on the main
 * thread, whose buttons redo the operation or store a lasting choice that is written back to the
 * file. Only one dialog is shown at a time; the rest wait in dialogQueue, and isShowingDialog
 * records whether one is on screen.
 */
package com.peldevia.clipboardmanager.hook

import android.annotation.SuppressLint
import android.app.ActivityThread
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.peldevia.clipboardmanager.R
import com.peldevia.clipboardmanager.databinding.DialogPermissionBinding
import de.robv.android.xposed.IXposedHookZygoteInit
import de.robv.android.xposed.XC_MethodHook
import de.robv.android.xposed.XC_MethodHook.MethodHookParam
import de.robv.android.xposed.XposedBridge
import de.robv.android.xposed.XposedHelpers
import dialog.DialogView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import service.ClipSettingService
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue

// Setting values per package and type: 1 = ask, 2 = always allow, 3 = always reject
class HookFramework : IXposedHookZygoteInit {
    /**
     * Package context of the module itself, filled lazily by getUserContext and then reused.
     */
    private var mUserContext: Context? = null
    /**
     * Starts at -1 so it cannot match file.lastModified() (0 for a missing file), which makes the
     * first readSetting call always try to parse.
     */
    private var lastModifiedTime = -1L

    /**
     * Maps a package name to a two-element list indexed by TYPE_READ then TYPE_WRITE, holding 1, 2
     * or 3. It is serialized from an IO coroutine while hooks and button handlers update it.
     */
    private val settingMap = ConcurrentHashMap<String, ArrayList<Int>>()
    private val file = File("/data/local/tmp/com.peldevia.clipboardmanager.settings.json")
    /**
     * Counts reads a package may make without any check; button2 on a read dialog sets it to 1,
     * and handleClipRead uses it up.
     */
    private val readOnceMap = HashMap<String, Int>()
    private var isShowingDialog = false
    private val dialogQueue = LinkedBlockingQueue<DialogView>()

    @SuppressLint("SetTextI18n")
    private fun initDialog(
        pkgName: String,
        type: Int,
        clipString: CharSequence,
        settingType: ArrayList<Int>,
        param: MethodHookParam
    ) {
        // Fetched before launching so the write buttons can redo setPrimaryClip with the original
        // ClipData taken from param.args[0].
        val clipboardManager =
            ActivityThread.currentApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Views are built and attached on the main dispatcher; param is kept so the buttons can
        // act on it after the hooked call has already returned.
        GlobalScope.launch(Dispatchers.Main) {
            val dialog = DialogView(ActivityThread.currentApplication())

            // Layout and strings are loaded through the module's own package context, because R
            // refers to the module's resources, not the host application's.
            val rootView = LayoutInflater.from(getUserContext())
                .inflate(R.layout.dialog_permission, dialog, false)
            val viewBinding = DialogPermissionBinding.bind(rootView)

            if (type == TYPE_READ) {
                viewBinding.title.text =
                    "${getLabel(pkgName)}${getUserContext().getString(R.string.permission_read_title)}:$clipString"
                viewBinding.button1.text = getUserContext().getString(R.string.allow_read_dialog)
                viewBinding.button2.text = getUserContext().getString(R.string.allow_once_dialog_read)
                viewBinding.button3.text = getUserContext().getString(R.string.reject_once_dialog_read)
            } else {
                viewBinding.title.text =
                    "${getLabel(pkgName)}${getUserContext().getString(R.string.permission_write_title)}:$clipString"
                viewBinding.button1.text = getUserContext().getString(R.string.allow_write_dialog)
                viewBinding.button2.text = getUserContext().getString(R.string.allow_once_dialog_write)
                viewBinding.button3.text = getUserContext().getString(R.string.reject_once_dialog_write)
            }

            // Allow always: redoes the operation, then stores 2 for this type and saves the
            // setting. Example: an unknown package arrives with the default list [1,1]; allowing a
            // read stores [2,1], so its later reads pass without a dialog.
            viewBinding.button1.setOnClickListener {
                if (type == TYPE_READ) {
                    param.result = ClipData.newPlainText("label", clipString)
                } else {
                    clipboardManager.primaryClip = ClipData(
                        param.args[0] as ClipData
                    )
                }
                settingType[type] = 2
                settingMap[pkgName] = settingType
                saveSetting()
                onDialogDismiss(dialog)
            }
            // Allow once: nothing is stored. For reads, the count of 1 lets the next
            // getPrimaryClip from this package return the real clip.
            viewBinding.button2.setOnClickListener {
                if (type == TYPE_READ) {
                    param.result = ClipData.newPlainText("label", clipString)
                    readOnceMap[pkgName] = 1
                } else {
                    clipboardManager.primaryClip = ClipData(
                        param.args[0] as ClipData
                    )
                }
                onDialogDismiss(dialog)
            }
            // Reject once: the read stays blanked or the write stays cancelled, and nothing is
            // stored.
            viewBinding.button3.setOnClickListener {
                onDialogDismiss(dialog)
            }
            // Reject always: stores 3, so later hooks blank or cancel this operation without
            // asking.
            viewBinding.button4.setOnClickListener {
                settingType[type] = 3
                settingMap[pkgName] = settingType
                saveSetting()
                onDialogDismiss(dialog)
            }

            dialog.addView(rootView)
            // While another dialog is on screen, this one waits in the queue and is shown by
            // onDialogDismiss.
            if (isShowingDialog) {
                dialogQueue.offer(dialog)
            } else {
                showDialog(dialog)
            }
        }
    }

    /**
     * Errors from removeView are ignored, for example when showDialog failed to add the view. The
     * next queued dialog is shown; the flag is cleared only when the queue is empty, so dialogs
     * are shown strictly one after another.
     */
    private fun onDialogDismiss(dialog: DialogView) {
        try {
            dialog.windowManager.removeView(dialog)
        } catch (_: Throwable) {
        }
        if (dialogQueue.isNotEmpty()) {
            showDialog(dialogQueue.poll())
        } else {
            isShowingDialog = false
        }
    }

    /**
     * Parsed entries are merged into settingMap, so a package missing from the file keeps its old
     * value. lastModifiedTime is updated only after a successful parse, so a broken file is
     * retried on every hooked call.
     */
    private fun readSetting() {
        if (file.lastModified() != lastModifiedTime) {
            run {
                try {
                    @Suppress("UNCHECKED_CAST")
                    val readMap = JSON.parseObject(
                        file.readText(),
                        HashMap::class.java
                    ) as HashMap<String, JSONArray>
                    for ((key, value) in readMap) {
                        val array = ArrayList<Int>()
                        array.add(value.getIntValue(TYPE_READ))
                        array.add(value.getIntValue(TYPE_WRITE))
                        settingMap[key] = array
                    }
                    lastModifiedTime = file.lastModified()
                } catch (e: Exception) {
                    XposedBridge.log("ClipboardManager:${e.message}")
                }
            }
        }
    }

    /**
     * Serializes the whole map on an IO coroutine. The file is only overwritten, never created: if
     * it is missing or read-only, the change exists only in memory.
     */
    private fun saveSetting() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val json = JSON.toJSONString(settingMap)
                if (file.exists() && file.canWrite()) {
                    file.writeText(json)
                }
                getUserContext()
            } catch (e: Exception) {
                XposedBridge.log("ClipboardManager:${e.message}")
            }
        }
    }

    /**
     * systemMain runs in the system server, so hooking its return installs the clipboard hooks in
     * the process that hosts ClipboardService.
     */
    @Throws(Throwable::class)
    override fun initZygote(startupParam: IXposedHookZygoteInit.StartupParam) {
        XposedBridge.hookAllMethods(
            Class.forName("android.app.ActivityThread"),
            "systemMain",
            object : XC_MethodHook() {
                override fun afterHookedMethod(param: MethodHookParam) {
                    hookClipboardImpl()
                }
            })
    }

    /**
     * After each ActivityManagerService constructor finishes, registers a new ClipSettingService
     * with ServiceManager.addService under "user.clip_setting_service".
     */
    private fun addClipSettingService() {
        val classLoader = Thread.currentThread().contextClassLoader
        val activityManagerServiceClass = XposedHelpers.findClass(
            "com.android.server.am.ActivityManagerService",
            classLoader
        )
        XposedBridge.hookAllConstructors(activityManagerServiceClass, object : XC_MethodHook() {
            override fun afterHookedMethod(param: MethodHookParam) {
                val service = ClipSettingService()
                val serviceManagerClass = XposedHelpers.findClass(
                    "android.os.ServiceManager",
                    classLoader
                )
                XposedHelpers.callStaticMethod(serviceManagerClass, "addService",
                    "user.clip_setting_service",
                    service, true)
                XposedBridge.log("ClipSetting service has added.")
            }
        })
    }

    /**
     * Resolves the app's display label through the package manager for the dialog title.
     */
    private fun getLabel(pkgName: String): String {
        val context = ActivityThread.currentApplication()
        return context.packageManager.getPackageInfo(
            pkgName,
            0
        ).applicationInfo.loadLabel(context.packageManager).toString()
    }

    /**
     * Goes through ActivityThread by reflection to the current Application, then creates the
     * module's package context with CONTEXT_INCLUDE_CODE and CONTEXT_IGNORE_SECURITY so its
     * resources can be loaded in the host process.
     */
    private fun getUserContext(): Context {
        mUserContext?.let {
            return it
        }
        val temp_context = Class.forName("android.app.ActivityThread")
            .getMethod("currentActivityThread").invoke(null).let {
                (Class.forName("android.app.ActivityThread")
                    .getMethod("getApplication").invoke(it) as Application)
            }
        mUserContext = temp_context.createPackageContext(
            "com.peldevia.clipboardmanager",
            Context.CONTEXT_INCLUDE_CODE or Context.CONTEXT_IGNORE_SECURITY
        )
        return mUserContext!!
    }

    /**
     * The flag is set before addView, so dialogs that arrive meanwhile are queued. If the overlay
     * cannot be added, the dialog is dismissed at once so the queue still moves on.
     */
    private fun showDialog(dialog: DialogView) {
        isShowingDialog = true
        val params = WindowManager.LayoutParams()
        params.width = (WindowManager.LayoutParams.MATCH_PARENT)
        params.height = (WindowManager.LayoutParams.WRAP_CONTENT)
        params.type = (WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        params.gravity = (Gravity.CENTER)
        params.format = (PixelFormat.RGBA_8888)
        try {
            dialog.windowManager.addView(dialog, params)
            dialog.requestFocus()
        } catch (e: Exception) {
            println(e)
            onDialogDismiss(dialog)
        }
    }

    /**
     * If the settings file is missing or not readable and writable, no filtering happens and the
     * read passes unchanged.
     */
    private fun handleClipRead(param: MethodHookParam) {
        if (!file.exists() || !file.canRead() || !file.canWrite()) {
            XposedBridge.log("setting file don`t exist or can`t read&write")
            return
        }
        val pkgName = param.args[0] as String
        // A null result means there is no clip, so there is nothing to guard.
        val clipData = param.result as ClipData? ?: return
        // Checked before the settings. Example: a count of 1 becomes 0 and that read returns the
        // real clip; on the next read 0 is not above 0, so the stored setting applies again.
        if (readOnceMap.containsKey(pkgName)) {
            if (readOnceMap[pkgName]!! > 0) {
                readOnceMap[pkgName] = readOnceMap[pkgName]!! - 1
                return
            }
        }
        if (settingMap.containsKey(pkgName)) {
            // 1 blanks the result and asks, 3 only blanks it; 2 and any other value leave the real
            // clip.
            when (settingMap[pkgName]!![TYPE_READ]) {
                1 -> {
                    param.result = ClipData.newPlainText("label", "")
                    initDialog(
                        pkgName,
                        TYPE_READ,
                        clipData.getItemAt(0).text ?: "",
                        settingMap[pkgName]!!,
                        param
                    )
                }
                3 -> {
                    param.result = ClipData.newPlainText("label", "")
                }
            }
        } else {
            // A package with no entry is treated as ask for both types; its default list is stored
            // only if the user picks an always button.
            try {
                param.result = ClipData.newPlainText("label", "")
                initDialog(
                    pkgName,
                    TYPE_READ,
                    clipData.getItemAt(0).text ?: "",
                    arrayListOf(
                        1,
                        1
                    ),
                    param
                )
            } catch (e: Exception) {
                XposedBridge.log(e)
            }
        }
    }
    /**
     * Runs before setPrimaryClip, with arguments (ClipData, package, Int). Setting param.result to
     * null skips the original call, which cancels the write.
     */
    private fun handleClipWrite(param: MethodHookParam) {
        if (!file.exists() || !file.canRead() || !file.canWrite()) {
            XposedBridge.log("setting file don`t exist or can`t read&write")
            return
        }
        val args = param.args
        val pkgName = args[1] as String
        val clipData = args[0] as ClipData
        val context = ActivityThread.currentApplication()

        if (settingMap.containsKey(pkgName)) {
            // Same rule as reads: 1 cancels and asks, 3 cancels, and other values let the write go
            // through.
            when (settingMap[pkgName]!![TYPE_WRITE]) {
                1 -> {
                    param.result = null
                    initDialog(
                        pkgName,
                        TYPE_WRITE,
                        clipData.getItemAt(0).text ?: "",
                        settingMap[pkgName]!!,
                        param
                    )
                }
                3 -> {
                    param.result = null
                }
            }
        } else {
            param.result = null
            initDialog(
                pkgName,
                TYPE_WRITE,
                clipData.getItemAt(0).text ?: "",
                arrayListOf(
                    1,
                    1
                ),
                param
            )
        }


    }

    /**
     * The inner ClipboardImpl class is found with the system server's context class loader. Reads
     * are hooked after the call, so the real clip can be inspected and replaced; writes are hooked
     * before it, so they can be cancelled.
     */
    private fun hookClipboardImpl() {
        val clipboardClass = XposedHelpers.findClass(
            "com.android.server.clipboard.ClipboardService\$ClipboardImpl",
            Thread.currentThread().contextClassLoader
        )

        XposedHelpers.findAndHookMethod(
            clipboardClass,
            "getPrimaryClip",
            String::class.java, Integer.TYPE,
            object : XC_MethodHook() {
                @Throws(Throwable::class)
                override fun afterHookedMethod(param: MethodHookParam) {
                    super.beforeHookedMethod(param)
                    // Calls made under the "android" package bypass all checks.
                    if ((param.args[0] as String) == "android") {
                        return
                    }
                    readSetting()
                    handleClipRead(param)
                }
            })

        XposedHelpers.findAndHookMethod(
            clipboardClass,
            "setPrimaryClip",
            ClipData::class.java, String::class.java, Integer.TYPE,
            object : XC_MethodHook() {
                @Throws(Throwable::class)
                override fun beforeHookedMethod(param: MethodHookParam) {
                    super.beforeHookedMethod(param)
                    if ((param.args[1] as String) == "android") {
                        return
                    }
                    readSetting()
                    handleClipWrite(param)
                }
            })
    }

    /**
     * Indexes into each package's setting list and chooses between the read and write dialog text.
     */
    companion object {
        private const val TYPE_READ = 0
        private const val TYPE_WRITE = 1
    }
}
