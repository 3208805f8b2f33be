/*
 * Observes a Boolean that says whether the required file exists. When it is false, it shows a
 * warning dialog that cannot be cancelled. The positive button goes to MainDialogListener kind 1,
 * which starts the install task in the background. The negative button goes to
 * VersionDialogListener kind 1, which finishes the activity.
 */
package app.settings;

import androidx.lifecycle.Observer;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.peldevia.clipboardmanager.R;
import com.peldevia.clipboardmanager.activity.main.MainActivity;

import util.Checks;

public final class MagiskFileObserver implements Observer {
    public final MainActivity activity;

    public MagiskFileObserver(MainActivity activity) {
	        this.activity = activity;
	    }

    @Override
    public final void onChanged(Object obj) {
        final MainActivity activity1 = activity ;
        // The value is unboxed in the test below, so it must not be null.
        final Boolean exists =(Boolean) obj;
        Checks.checkParameter(activity1, "this$0");
        if (!exists) 	{
	        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity1,0);
	        String magisk_file = activity1.getString(R.string.no_magisk_file);
	        builder.setTitle(activity1.getString(R.string.warn));
	        builder.setMessage(magisk_file);
	        builder.setPositiveButton(activity1.getString(R.string.done), new MainDialogListener(activity1,1));
	        builder.setNegativeButton(activity1.getString(R.string.cancel),new VersionDialogListener(activity1,1));
			builder.setCancelable(false);
	        builder.create().show();
        }
    }
}
