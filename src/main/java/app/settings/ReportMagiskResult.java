/*
 * Launched on the main dispatcher by CheckMagiskTask, carrying the integer result of the shell
 * find. It turns that value into a boolean and stores it in the caller's LiveData. The blocking
 * shell work stays on the IO thread, and the LiveData write happens where setValue is allowed.
 */
package app.settings;

import androidx.lifecycle.MutableLiveData;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

@DebugMetadata(c = "com.peldevia.clipboardmanager.activity.main.MainViewModel$getMagiskFile$1$1", f = "MainViewModel.kt", l = {}, m = "invokeSuspend")
public final class ReportMagiskResult extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MutableLiveData<Boolean> $result;
    // The find command's result, copied by value into every instance that create makes.
    public final int $find;

    public ReportMagiskResult(MutableLiveData<Boolean> result, int find, Continuation<? super ReportMagiskResult> continuation) {
        super(2, (Continuation) continuation);
        this.$result = result;
        this.$find = find;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation) new ReportMagiskResult(this.$result, this.$find, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ReportMagiskResult reportMagiskResult = (ReportMagiskResult) (Object) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        reportMagiskResult.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // exit code 0 means the module file was found
        this.$result.setValue(Boolean.valueOf(this.$find == 0));
        return Unit.INSTANCE;
    }
}
