/*
 * Holds the app-settings screen state and starts its background work. The state is the app list
 * LiveData, a loading flag, an id map, private shared preferences and the shared settings file.
 * Each public method launches a coroutine task in GlobalScope and returns at once, and results
 * arrive later through LiveData. createSettingFile prepares the file, and its task then calls
 * loadAppList itself.
 */
package app.settings;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import model.PackageSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class MainViewModel extends AndroidViewModel {
    public final MutableLiveData<ArrayList<PackageSetting>> appList;
    public HashMap<String, ArrayList<Integer>> idMap;
    public final MutableLiveData<Boolean> loading;
    public final SharedPreferences preferences;
    public final File settingsFile;

    public MainViewModel(Application application) {
        super(application);
        this.appList = new MutableLiveData<>();
        this.settingsFile = new File("/data/local/tmp/com.peldevia.clipboardmanager.settings.json");
        // loading starts as true, so progress shows until some task posts false.
        this.loading = new MutableLiveData<>(Boolean.TRUE);
        this.idMap = new HashMap<>();
        SharedPreferences sharedPreferences = application.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        this.preferences = sharedPreferences;
    }

    public final MutableLiveData<ArrayList<PackageSetting>> loadAppList() {
        PackageManager packageManager = getApplication().getPackageManager();
        // EmptyCoroutineContext gives this launch the default dispatcher, not IO. The package
        // query itself happens inside LoadPackagesTask.
        BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadPackagesTask(packageManager, this, null));
        // Always returns the same appList instance, so repeated calls start new loads that all
        // post into one LiveData.
        return this.appList;
    }

    public final MutableLiveData<Boolean> getMagiskFile() {
        // A fresh LiveData on every call, so each caller observes only the result of its own
        // check.
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new CheckMagiskTask(result, null));
        return result;
    }

    public final void createSettingFile() {
        // Runs on the IO dispatcher because the task blocks on shell commands and file checks.
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new CreateSettingFileTask(this, null));
    }
}
