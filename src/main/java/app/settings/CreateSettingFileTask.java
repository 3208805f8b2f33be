/*
 * Makes sure the shared settings file exists with the intended owner and mode, then starts loading
 * the app list. It runs on the IO dispatcher, from MainViewModel.createSettingFile, and issues its
 * commands through Shell.Holder.instance. Each failure branch launches a small main-thread task
 * that clears the view model's loading flag. A final existence and readability check then decides
 * between loadAppList and MissingFileReset, whichever branch ran before it.
 */
package app.settings;

import android.os.Process;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import util.Shell;

@DebugMetadata(c = "com.peldevia.clipboardmanager.activity.main.MainViewModel$createSettingFile$1", f = "MainViewModel.kt", l = {}, m = "invokeSuspend")
public final class CreateSettingFileTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object L$0;
    public final MainViewModel viewModel;

    public CreateSettingFileTask(MainViewModel viewModel, Continuation<? super CreateSettingFileTask> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        CreateSettingFileTask createSettingFileTask = new CreateSettingFileTask(this.viewModel, (Continuation) continuation);
        createSettingFileTask.L$0 = obj;
        return (Continuation) createSettingFileTask;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CreateSettingFileTask createSettingFileTask = (CreateSettingFileTask) (Object) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        createSettingFileTask.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        CoroutineScope scope = (CoroutineScope) this.L$0;
        // There are three cases. A missing file is created, then given its owner and mode. A file
        // that exists but is not readable or writable by this process only has its owner and mode
        // repaired. Otherwise nothing is changed here.
        if (!this.viewModel.settingsFile.exists()) {
            try {
                Shell.Session session = Shell.Holder.instance;
                // touch has to create the file before chown and chmod can act on it, so these
                // three commands must stay in this order.
                session.exec("touch /data/local/tmp/com.peldevia.clipboardmanager.settings.json");
                // only this app and the system server's group (1000), where the hook runs, may read and write it
                session.exec("chown " + Process.myUid() + ":1000 /data/local/tmp/com.peldevia.clipboardmanager.settings.json");
                session.exec("chmod 660 /data/local/tmp/com.peldevia.clipboardmanager.settings.json");
            } catch (Exception unused) {
                // This only schedules clearing the loading flag. Execution still falls through to
                // the final check below.
                BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new TouchFailureReset(this.viewModel, null));
            }
        } else if (!this.viewModel.settingsFile.canRead() || !this.viewModel.settingsFile.canWrite()) {
            try {
                Shell.Holder.instance.exec("chown " + Process.myUid() + ":1000 /data/local/tmp/com.peldevia.clipboardmanager.settings.json");
                Shell.Holder.instance.exec("chmod 660 /data/local/tmp/com.peldevia.clipboardmanager.settings.json");
            } catch (Exception unused2) {
                BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new ChmodFailureReset(this.viewModel, null));
            }
        }
        // The file is checked again because the shell commands change it outside this process.
        // Only existence and readability are required here, so a file that is readable but not
        // writable still goes on to loading.
        if (this.viewModel.settingsFile.exists() && this.viewModel.settingsFile.canRead()) {
            this.viewModel.loadAppList();
        } else {
            // If the file is still missing or unreadable, the loading flag is cleared and no app
            // list load is started.
            BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new MissingFileReset(this.viewModel, null));
        }
        return Unit.INSTANCE;
    }
}
