/*
 * Button handler for the main activity's dialogs. Kind 0 stores version 1 in the view model's
 * preferences and then calls setupViews on the activity. Any other kind finishes the activity.
 */
package app.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.peldevia.clipboardmanager.activity.main.MainActivity;

import util.Checks;

public final class VersionDialogListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final MainActivity activity;

    public VersionDialogListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
				MainActivity activity1 = activity ;
				Checks.checkParameter(activity1, "this$0") ;
				MainViewModel viewModel = activity1.viewModel ;
		      if (viewModel != null) {
					SharedPreferences.Editor editor = viewModel.preferences.edit();
					// apply writes to disk in the background, so setupViews runs without waiting
					// for the value to be saved.
					editor.putInt("version", 1).apply();
					activity1.setupViews();
					return;
		      }
				// Reached only when viewModel is null. The branch ends in a throw, so setupViews
				// is not called.
				Checks.uninitialized("viewModel");
				throw null;
			}
            default:
                {
                    Activity activity1 = this.activity;
                    Checks.checkParameter(activity1, "this$0");
                    activity1.finish();
                }
        }
    }
}
