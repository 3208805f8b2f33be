/*
 * Started by MainViewModel.loadAppList. It asks the package manager for all installed packages and
 * hands the list to BuildAppListTask on the IO dispatcher. It keeps the view model reference so
 * the follow-up task can fill the view model's state. If the query fails, the error is printed and
 * swallowed and no follow-up task is launched.
 */
package app.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.util.List;

@DebugMetadata(c = "com.peldevia.clipboardmanager.activity.main.MainViewModel$loadPackageInfo$1", f = "MainViewModel.kt", l = {}, m = "invokeSuspend")
public final class LoadPackagesTask extends SuspendLambda implements Function2<Object, Object, Object> {
    // Taken from the application in loadAppList and passed in, not looked up again here.
    public final PackageManager $packageManager;
    public final MainViewModel this$0;

    public LoadPackagesTask(PackageManager packageManager, MainViewModel mainViewModel, Continuation<? super LoadPackagesTask> continuation) {
        super(2, (Continuation) continuation);
        this.$packageManager = packageManager;
        this.this$0 = mainViewModel;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation) new LoadPackagesTask(this.$packageManager, this.this$0, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        LoadPackagesTask loadPackagesTask = (LoadPackagesTask) (Object) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        loadPackagesTask.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        try {
            // GET_ACTIVITIES | GET_SERVICES
            List<PackageInfo> installedPackages = this.$packageManager.getInstalledPackages(5);
            // Launched in GlobalScope, so the list-building work is not tied to this coroutine or
            // to the view model and keeps running if either goes away.
            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new BuildAppListTask(this.this$0, installedPackages, null));
        } catch (Throwable th) {
            // Catches every Throwable, errors included, and only prints it. Nothing on this path
            // changes the loading flag.
            th.printStackTrace();
        }
        return Unit.INSTANCE;
    }
}
