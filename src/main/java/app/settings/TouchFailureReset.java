/*
 * Launched on the main dispatcher by CreateSettingFileTask when creating a missing settings file,
 * or setting its owner and mode, throws. It only clears the view model's loading flag.
 * CreateSettingFileTask still goes on to its final file check after launching this.
 */
package app.settings;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

@DebugMetadata(c = "com.peldevia.clipboardmanager.activity.main.MainViewModel$createSettingFile$1$1", f = "MainViewModel.kt", l = {}, m = "invokeSuspend")
public final class TouchFailureReset extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainViewModel viewModel;

    public TouchFailureReset(MainViewModel viewModel, Continuation<? super TouchFailureReset> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation) new TouchFailureReset(this.viewModel, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        TouchFailureReset touchFailureReset = (TouchFailureReset) (Object) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        touchFailureReset.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        MainViewModel mainViewModel = this.viewModel;
        // postValue queues false for the main thread, so the loading indicator stops even though
        // the file could not be prepared.
        mainViewModel.loading.postValue(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}
