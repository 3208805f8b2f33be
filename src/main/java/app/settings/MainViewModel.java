package app.settings;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import model.PackageSetting;
import util.Checks;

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
        this.loading = new MutableLiveData<>(Boolean.TRUE);
        this.idMap = new HashMap<>();
        SharedPreferences sharedPreferences = application.getSharedPreferences("app_settings", 0);
        this.preferences = sharedPreferences;
    }

    public final MutableLiveData<ArrayList<PackageSetting>> loadAppList() {
        PackageManager packageManager = getApplication().getPackageManager();
        Checks.launch(GlobalScope.INSTANCE, null, new LoadPackagesTask(packageManager, this, null), 3);
        return this.appList;
    }

    public final MutableLiveData<Boolean> getMagiskFile() {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        Checks.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), new CheckMagiskTask(result, null), 2);
        return result;
    }

    public final void createSettingFile() {
        Checks.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), new CreateSettingFileTask(this, null), 2);
    }
}
