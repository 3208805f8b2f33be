/*
 * Runs the main screen: it shows a privacy dialog until consent is stored, then wires a
 * swipe-refresh list to a MainViewModel. setupViews runs only after consent, either at once or
 * from the dialog's accept button. Declining closes the activity. setupViews connects LiveData
 * observers for the loading state, the app list, a Magisk file and a root-shell check. loadAppList
 * can be started by pull-to-refresh or from code, and it hides the spinner when its result
 * arrives.
 */
package com.peldevia.clipboardmanager.activity.main

import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.core.view.WindowCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.peldevia.clipboardmanager.R
import com.peldevia.clipboardmanager.databinding.MainBinding
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.settings.MagiskFileObserver
import app.settings.MainObserver
import app.settings.MainViewModel
import util.Shell

class MainActivity : AppCompatActivity() {

    lateinit var binding: MainBinding
    lateinit var viewModel: MainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Lets content draw edge to edge behind the system bars, so the layout itself must handle
        // the insets.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        super.onCreate(savedInstanceState)

        binding = MainBinding.inflate(layoutInflater)
        binding.apply {
            setContentView(root)
            // The provider is scoped to this activity, so the same MainViewModel instance survives
            // configuration changes.
            viewModel = ViewModelProvider(this@MainActivity).get(MainViewModel::class.java)

            toolbar.title = getString(R.string.app_name)

            setSupportActionBar(toolbar)

            // Ask for privacy consent until the current version has been accepted
            val check = viewModel.preferences.getInt("version", -1)
            // A missing key reads as -1, and -1 < 1 shows the dialog. Once 1 is stored, the dialog
            // is skipped.
            if (check < 1) {
                MaterialAlertDialogBuilder(this@MainActivity)
                    .setTitle(getString(R.string.privacy))
                    .setMessage(getString(R.string.privacy_text))
                    .setPositiveButton(
                        getString(R.string.agree)
                    ) { dialog, which ->
                        viewModel.preferences.edit {
                            // Storing 1 makes the check above pass on later launches; raising the
                            // required value would prompt everyone again.
                            putInt("version", 1)
                        }
                        setupViews()
                    }.setNegativeButton(
                        getString(R.string.disagree)
                    ) { dialog, which ->
                        finish()
                    }.setCancelable(false)
                    .create().show()
            } else setupViews()
        }
    }

    fun setupViews() {
        // Shows the spinner at once because a load starts just below; the loading observer and
        // loadAppList clear it later.
        binding.swipeRefresh.isRefreshing = true
        binding.swipeRefresh.setOnRefreshListener {
            loadAppList()
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        loadAppList()
        viewModel.loading.observe(this) { isLoading ->
            binding.swipeRefresh.isRefreshing = isLoading
        }

        val check = MutableLiveData<Any>()
        GlobalScope.launch(Dispatchers.IO) {
            check.postValue(1)
        }
        check.observe(this) {
            loadAppList()
        }

        // MainObserver is built with kind 1 for the app list, while the root check below uses kind
        // 0.
        viewModel.appList.observe(this, MainObserver(this, 1))
        viewModel.createSettingFile()
        viewModel.getMagiskFile().observe(this, MagiskFileObserver(this))

        // Whether the root shell runs at all; MainObserver kind 0 warns when it does not.
        val permission = MutableLiveData<Boolean>()
        GlobalScope.launch(Dispatchers.IO) {
            // An exit code of 0 from "id" counts as a working shell, and any exception counts as
            // false, so the observer always receives a Boolean.
            permission.postValue(try { Shell.Holder.instance.exec("id") == 0 } catch (e: Exception) { false })
        }
        permission.observe(this, MainObserver(this, 0))
        try {
            File("/data/" + Environment.getDataDirectory().absolutePath + "/com.peldevia.clipboardmanager/databases/text.txt").readText()
            println("abc")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    fun loadAppList() {
        // Observes whatever LiveData loadAppList returns; its first emission hides the spinner
        // whatever the value.
        viewModel.loadAppList().observe(this) {
            binding.swipeRefresh.isRefreshing = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.privacy) {
            // Shows the same text as the consent dialog but only dismisses it, leaving the stored
            // version unchanged.
            MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.privacy))
                .setMessage(getString(R.string.privacy_text))
                .setPositiveButton(
                    getString(R.string.done)
                ) { dialog, _ ->
                    dialog.dismiss()
                }.setCancelable(false)
                .create().show()
        }
        // Returns true for every item, so selections other than the privacy entry are also
        // reported as handled.
        return true
    }
}
