/*
 * Applies a changed per-app setting in three steps. It writes the entry back into the view model's
 * app list at its position and records the entry's type under its package name in idMap. It then
 * saves the whole idMap as UTF-8 JSON to the settings file. AppListAdapter calls it after the
 * permission dialog is confirmed.
 */
package app.settings;

import androidx.lifecycle.LiveData;

import com.alibaba.fastjson.JSON;

import com.peldevia.clipboardmanager.activity.main.MainActivity;

import java.util.ArrayList;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import model.PackageSetting;
import util.Checks;

public final class PackageSettingListener implements AppListAdapter.OnItemClickListener {
    public final MainActivity activity;

    @Override
    public final void onItemClick(PackageSetting info, int position) {
		Checks.checkParameter(info, "info");
        MainActivity mainActivity = activity;
        MainViewModel model = mainActivity.viewModel;
        if (model == null) {
            Checks.uninitialized("viewModel");
            throw null;
        }
        LiveData<?> data = model.appList;
        Object data1 = data.getValue();
        Checks.checkNotNull(data1);
        ArrayList<PackageSetting> list = (ArrayList<PackageSetting>)data1;
        // position must be a valid index into the current list. set replaces the entry there
        // rather than inserting a new one.
        list.set(position, info);
        String packageName = info.applicationInfo.packageName;
        Checks.checkExpression(packageName, "info.applicationInfo.packageName");
        // Keyed by package name, so a later change for the same package overwrites the earlier
        // one. The whole map is rewritten to the file each time.
        model.idMap.put(packageName, info.type);
        // Failures to persist the settings are ignored.
        try {
            FilesKt.writeText(model.settingsFile, JSON.toJSONString(model.idMap), Charsets.UTF_8);
        } catch (Exception ignored) {}
    }

    public PackageSettingListener(MainActivity a) {
        this.activity = a;
    }
}
