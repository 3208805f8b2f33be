/*
 * Launched by CreateSettingFileTask on the main dispatcher when re-applying owner and mode to an
 * existing settings file throws. That file exists but this process cannot read or write it. This
 * task only clears the view model's loading flag so the screen stops showing progress. Nothing is
 * retried here.
 */
package app.settings;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

@DebugMetadata(c = "com.peldevia.clipboardmanager.activity.main.MainViewModel$createSettingFile$1$2", f = "MainViewModel.kt", l = {}, m = "invokeSuspend")
public final class ChmodFailureReset extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainViewModel viewModel;

    public ChmodFailureReset(MainViewModel viewModel, Continuation<? super ChmodFailureReset> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation) new ChmodFailureReset(this.viewModel, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ChmodFailureReset chmodFailureReset = (ChmodFailureReset) (Object) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        chmodFailureReset.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        MainViewModel mainViewModel = this.viewModel;
        // postValue queues the update for the main thread, so this write does not depend on which
        // thread the coroutine runs on.
        mainViewModel.loading.postValue(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}
