/*
 * Checks in the background whether the module's sepolicy.rule file is present, for
 * MainViewModel.getMagiskFile. On the IO dispatcher it runs a shell find and keeps the integer it
 * returns. It then launches ReportMagiskResult on the main dispatcher with that integer, which
 * writes the answer into the LiveData the caller observes. The same result LiveData passes by
 * reference from the view model, through this task, into the reporter.
 */
package app.settings;

import androidx.lifecycle.MutableLiveData;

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

@DebugMetadata(c = "com.peldevia.clipboardmanager.activity.main.MainViewModel$getMagiskFile$1", f = "MainViewModel.kt", l = {}, m = "invokeSuspend")
public final class CheckMagiskTask extends SuspendLambda implements Function2<Object, Object, Object> {
    // Holds the CoroutineScope handed to create. invokeSuspend reads it back so the follow-up
    // coroutine is launched in that same scope.
    public Object L$0;
    public final MutableLiveData<Boolean> $result;

    public CheckMagiskTask(MutableLiveData<Boolean> result, Continuation<? super CheckMagiskTask> continuation) {
        super(2, (Continuation) continuation);
        this.$result = result;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // Each start gets a fresh instance with its own scope stored in L$0, while all instances
        // share the caller's result LiveData.
        CheckMagiskTask checkMagiskTask = new CheckMagiskTask(this.$result, (Continuation) continuation);
        checkMagiskTask.L$0 = obj;
        return (Continuation) checkMagiskTask;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CheckMagiskTask checkMagiskTask = (CheckMagiskTask) (Object) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        checkMagiskTask.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        CoroutineScope scope = (CoroutineScope) this.L$0;
        // Blocks this IO thread until the shell command returns. The integer is passed on
        // unchanged, and only ReportMagiskResult interprets it.
        int find = Shell.Holder.instance.exec("find /data/adb/modules/sunshine_clipboard_manager/sepolicy.rule");
        // The LiveData write needs the main thread, so it is handed to a main-dispatcher coroutine
        // instead of being done here.
        BuildersKt.launch(scope, Dispatchers.getMain(), CoroutineStart.DEFAULT, new ReportMagiskResult(this.$result, find, null));
        return Unit.INSTANCE;
    }
}
