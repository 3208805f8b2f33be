/*
 * Button handler for the main activity's dialogs. Kind 0 finishes the activity. Any other kind
 * launches the install task on the IO dispatcher with a fresh LiveData for its result.
 * MainObserver kind 2 watches that result and shows a success or failure dialog.
 */
package app.settings;

import android.app.Application;
import android.content.DialogInterface;

import androidx.lifecycle.MutableLiveData;

import com.peldevia.clipboardmanager.activity.main.MainActivity;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import util.Checks;

public final class MainDialogListener implements DialogInterface.OnClickListener {

	public final int kind;
	public final MainActivity activity;

	public MainDialogListener(MainActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		switch (kind) {
			case 0: {
				final MainActivity activity1 = activity;
			Checks.checkParameter(activity1, "this$0");
				activity1.finish();
				break;
			}

			default: {
				final MainActivity activity1 = activity;
				Checks.checkParameter(activity1, "this$0");
				MainViewModel viewModel = activity1.viewModel;
				if (viewModel != null) {
					// Each press gets its own result holder and observer, and the task receives
					// that holder when it is constructed.
					MutableLiveData<Boolean> result = new MutableLiveData<>();
					Application application = viewModel.getApplication();
					Checks.checkExpression(application, "getApplication<Application>()");
					// GlobalScope ties the task to no lifecycle, so it keeps running even if the
					// activity finishes. The observer registered below is bound to the activity's
					// lifecycle.
					BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new
							InstallMagiskFileTask(application, result, null)
						);
					result.observe(activity1,new MainObserver(activity1,2));
					break;
				}
				// Reached only when viewModel is null. The branch ends in a throw, so it never
				// returns normally.
				Checks.uninitialized("viewModel");
				throw null;

			}
		}

	}
}
