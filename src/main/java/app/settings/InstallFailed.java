/*
 * Launched on the main dispatcher by InstallMagiskFileTask when any step of copying or installing
 * the module files throws. It sets the shared result LiveData to false, so observers learn the
 * install did not complete.
 */
package app.settings;

import androidx.lifecycle.MutableLiveData;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

@DebugMetadata(c = "com.peldevia.clipboardmanager.activity.main.MainViewModel$setMagiskFile$1$2", f = "MainViewModel.kt", l = {}, m = "invokeSuspend")
public final class InstallFailed extends SuspendLambda implements Function2<Object, Object, Object> {
    // The same LiveData instance the install task was given. Whoever started the install sees the
    // outcome through this write.
    public final MutableLiveData<Boolean> $result;

    public InstallFailed(MutableLiveData<Boolean> result, Continuation<? super InstallFailed> continuation) {
        super(2, (Continuation) continuation);
        this.$result = result;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation) new InstallFailed(this.$result, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        InstallFailed installFailed = (InstallFailed) (Object) create(obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        installFailed.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // setValue must be called on the main thread, which is why this runs as its own coroutine
        // on Dispatchers.getMain.
        this.$result.setValue(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}
