/*
 * Installs the module by copying two bundled assets, module.prop and sepolicy.rule, into the app's
 * private files directory. Shell commands then copy them into a module directory under
 * /data/adb/modules. The task holds the Application, for asset and file access, and a result
 * LiveData. It reports by launching InstallSucceeded or InstallFailed on the main dispatcher. The
 * first exception abandons the remaining steps and reports failure.
 */
package app.settings;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.io.ByteStreamsKt;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import util.Shell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@DebugMetadata(c = "com.peldevia.clipboardmanager.activity.main.MainViewModel$setMagiskFile$1", f = "MainViewModel.kt", l = {}, m = "invokeSuspend")
public final class InstallMagiskFileTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object L$0;
    public final Application $application;
    public final MutableLiveData<Boolean> $result;

    public InstallMagiskFileTask(Application application, MutableLiveData<Boolean> result, Continuation<? super InstallMagiskFileTask> continuation) {
        super(2, (Continuation) continuation);
        this.$application = application;
        this.$result = result;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        InstallMagiskFileTask installMagiskFileTask = new InstallMagiskFileTask(this.$application, this.$result, (Continuation) continuation);
        installMagiskFileTask.L$0 = obj;
        return (Continuation) installMagiskFileTask;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        InstallMagiskFileTask installMagiskFileTask = (InstallMagiskFileTask) (Object) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        installMagiskFileTask.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        CoroutineScope scope = (CoroutineScope) this.L$0;
        try {
            InputStream open = this.$application.getAssets().open("module.prop");
            // java.io.File tolerates the leading slash in the child name, so this resolves to
            // module.prop inside filesDir.
            File file = new File(this.$application.getFilesDir().getAbsolutePath(), "/module.prop");
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream opens in overwrite mode, so a copy left by an earlier run is
            // replaced completely, not appended to.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // readBytes loads the whole asset into memory, and a single write call then stores it.
            fileOutputStream.write(ByteStreamsKt.readBytes(open));
            fileOutputStream.close();
            open.close();
            InputStream open2 = this.$application.getAssets().open("sepolicy.rule");
            File file2 = new File(this.$application.getFilesDir().getAbsolutePath(), "/sepolicy.rule");
            if (!file2.exists()) {
                file2.createNewFile();
            }
            FileOutputStream fileOutputStream2 = new FileOutputStream(file2);
            fileOutputStream2.write(ByteStreamsKt.readBytes(open2));
            fileOutputStream2.close();
            open2.close();
            // Both private copies must be fully written before these commands run, because the
            // shell copies from those paths.
            Shell.Session session = Shell.Holder.instance;
            // The integers returned by exec are not checked anywhere here, so only a thrown
            // exception leads to the failure report.
            session.exec("chmod 777 " + file.getAbsolutePath());
            session.exec("chmod 777 " + file2.getAbsolutePath());
            // The module directory is created before the two cp commands so that they have a
            // destination to write into.
            session.exec("mkdir /data/adb/modules/sunshine_clipboard_manager");
            session.exec("cp " + file.getAbsolutePath() + " /data/adb/modules/sunshine_clipboard_manager/module.prop");
            StringBuilder sb = new StringBuilder();
            sb.append("cp ");
            sb.append(file2.getAbsolutePath());
            sb.append(" /data/adb/modules/sunshine_clipboard_manager/sepolicy.rule");
            session.exec(sb.toString());
            // Reached only if no step above threw. The LiveData update itself is done on the main
            // thread by InstallSucceeded.
            BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new InstallSucceeded(this.$result, null));
        } catch (Exception unused) {
            // Any exception from the asset reads, file writes or shell calls lands here and
            // reports false.
            BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new InstallFailed(this.$result, null));
        }
        return Unit.INSTANCE;
    }
}
