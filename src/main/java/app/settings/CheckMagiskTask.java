package app.settings;

import androidx.lifecycle.p_2;

import i3.c0_2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import util.Shell;

@DebugMetadata(c = "com.peldevia.clipboardmanager.activity.main.MainViewModel$getMagiskFile$1", f = "MainViewModel.kt", l = {}, m = "invokeSuspend")
public final class CheckMagiskTask extends SuspendLambda implements Function2 {
    public Object L$0;
    public final p_2<Boolean> $result;

    public CheckMagiskTask(p_2<Boolean> result, Continuation<? super CheckMagiskTask> continuation) {
        super(2, (Continuation) continuation);
        this.$result = result;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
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
        g2.e_2.I(obj);
        CoroutineScope scope = (CoroutineScope) this.L$0;
        int find = Shell.Holder.instance.exec("find /data/adb/modules/sunshine_clipboard_manager/sepolicy.rule");
        m3.c dispatcher = c0_2.a;
        s.d_2.s(scope, l3.j_2.a, new ReportMagiskResult(this.$result, find, null), 2);
        return Unit.INSTANCE;
    }
}
