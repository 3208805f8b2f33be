package app.settings;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.lifecycle.a_2;
import androidx.lifecycle.p_2;

import i3.j0_2;

import model.PackageSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class MainViewModel extends a_2 {
    public final p_2<ArrayList<PackageSetting>> appList;
    public HashMap<String, ArrayList<Integer>> idMap;
    public final p_2<Boolean> loading;
    public final SharedPreferences preferences;
    public final File settingsFile;

    public MainViewModel(Application application) {
        super(application);
        this.appList = new p_2<>();
        this.settingsFile = new File("/data/local/tmp/com.peldevia.clipboardmanager.settings.json");
        this.loading = new p_2<>(Boolean.TRUE);
        this.idMap = new HashMap<>();
        SharedPreferences sharedPreferences = application.getSharedPreferences("app_settings", 0);
        this.preferences = sharedPreferences;
    }

    public final p_2<ArrayList<PackageSetting>> loadAppList() {
        PackageManager packageManager = this.d.getPackageManager();
        s.d_2.s(j0_2.c, null, new LoadPackagesTask(packageManager, this, null), 3);
        return this.appList;
    }
}
