/*
 * Loads the saved per-app clipboard modes and builds the sorted app list for the main screen,
 * written as a coroutine body. invokeSuspend parses the settings file into the view model's idMap,
 * then pairs each installed package with its stored modes or [1, 1]. It then sorts the list, posts
 * it, and sets loading to false. invoke goes through create to get a fresh copy holding the same
 * view model and package list, then runs that copy's body at once.
 */
package app.settings;

import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;

import model.PackageSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@DebugMetadata(c = "com.peldevia.clipboardmanager.activity.main.MainViewModel$loadPackageInfo$1$1", f = "MainViewModel.kt", l = {}, m = "invokeSuspend")
public final class BuildAppListTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainViewModel this$0;
    public final List<PackageInfo> $installedPackages;

    public BuildAppListTask(MainViewModel mainViewModel, List<PackageInfo> installedPackages, Continuation<? super BuildAppListTask> continuation) {
        // The 2 is the lambda's arity, matching Function2: one argument plus the continuation.
        super(2, (Continuation) continuation);
        this.this$0 = mainViewModel;
        this.$installedPackages = installedPackages;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // Each call builds a new instance carrying the same view model and package list, so
        // separate runs share no lambda state.
        return (Continuation) new BuildAppListTask(this.this$0, this.$installedPackages, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        BuildAppListTask buildAppListTask = (BuildAppListTask) (Object) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // The body never suspends, so invoke runs it to the end and returns Unit without checking
        // its result.
        buildAppListTask.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the value passed in carries a failure.
        ResultKt.throwOnFailure(obj);
        MainViewModel viewModel = this.this$0;
        // The settings file maps each package name to [read mode, write mode].
        if (viewModel.settingsFile.exists() && viewModel.settingsFile.canRead()) {
            try {
                JSONObject saved = JSON.parseObject(FilesKt.readText(viewModel.settingsFile, Charsets.UTF_8));
                if (saved != null) {
                    for (Map.Entry<String, Object> entry : saved.entrySet()) {
                        // Each value must be a JSON array whose first two entries are integers.
                        // Any other shape throws, the catch below logs it, and entries read before
                        // it stay in idMap. Example: {"com.example.mid":[2,3]} puts [2, 3] under
                        // com.example.mid.
                        JSONArray modes = (JSONArray) entry.getValue();
                        viewModel.idMap.put(entry.getKey(), new ArrayList<>(Arrays.asList(modes.getInteger(0), modes.getInteger(1))));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ArrayList<PackageSetting> list = new ArrayList<>();
        for (PackageInfo packageInfo : this.$installedPackages) {
            ArrayList<Integer> modes = viewModel.idMap.get(packageInfo.packageName);
            // A package with no stored modes gets its own new [1, 1] list, so editing one row
            // never changes another.
            list.add(new PackageSetting(packageInfo.applicationInfo, modes != null ? modes : new ArrayList<>(Arrays.asList(1, 1))));
        }
        list.sort(new AppLabelComparator(viewModel.getApplication().getPackageManager()));
        // postValue may be called from any thread. The list is posted before loading turns false.
        viewModel.appList.postValue(list);
        viewModel.loading.postValue(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}
