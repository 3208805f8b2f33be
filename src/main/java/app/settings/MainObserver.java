/*
 * One Observer class serves three LiveData streams of the main activity, chosen by kind. Kind 0
 * takes a Boolean and shows a non-cancellable warning when it is false. Kind 1 takes the list of
 * package settings, installs a new AppListAdapter wired to PackageSettingListener and stops the
 * swipe-refresh spinner. Any other kind takes a Boolean and reports whether the file write
 * succeeded. Each branch casts obj to the type it expects, so the stream must match the kind.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.peldevia.clipboardmanager.R;
import com.peldevia.clipboardmanager.activity.main.MainActivity;

import java.util.ArrayList;

import com.peldevia.clipboardmanager.databinding.MainBinding;
import model.PackageSetting;
import util.Checks;

public final class MainObserver implements Observer  {
	public final int kind;
	public final MainActivity activity;

	public MainObserver(MainActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onChanged(Object obj) {
		switch (kind) {
			case 0: {
				Context context = activity;
				Boolean boolean1 = (Boolean)obj;
				Checks.checkParameter(context, "this$0");
				// Only false shows the dialog; true leaves the screen unchanged. The value is
				// unboxed, so it must not be null.
				if (!boolean1)  {

					final MaterialAlertDialogBuilder builder= new MaterialAlertDialogBuilder(context,0);
					String title = context.getString(R.string.warn);
					builder.setTitle(title);
					String msg = context.getString(R.string.no_permission);
					builder.setMessage(msg);
					String label = context.getString(R.string.done);
					// The button's listener takes no action, so pressing it only closes the
					// warning.
					DialogInterface.OnClickListener listener= DismissClickListener.READ_STATE;
					builder.setPositiveButton(label, listener);
					builder.setCancelable(false);
					builder.create().show();
				}
				break;
			}

			case 1: {
				final MainActivity activity = this.activity;
				final ArrayList<PackageSetting> arraylist  = (ArrayList<PackageSetting>)obj;
				Checks.checkParameter(activity, "this$0");
				MainBinding mainBinding = activity.binding;
				// binding is read and checked twice in this branch. A null binding ends in a throw
				// before anything is shown.
				if (mainBinding == null) {
					Checks.uninitialized("binding");
					throw null;
				}
				RecyclerView recyclerView = (RecyclerView) mainBinding.recyclerView;
				Checks.checkExpression(arraylist, "allPackageSettingList");
				PackageManager packageManager = activity.getPackageManager();
				Checks.checkExpression(packageManager, "packageManager");

				// A fresh adapter replaces any earlier one each time the list is emitted, so every
				// row is rebuilt from the new list. PackageSettingListener receives the activity,
				// so changes reach its view model.
				recyclerView.setAdapter(new AppListAdapter(arraylist, packageManager, new PackageSettingListener(activity)));
				MainBinding mainBinding1 = activity.binding;
				if (mainBinding1 == null) {
					Checks.uninitialized("binding");
					throw null;
				}
				((SwipeRefreshLayout) mainBinding1.swipeRefresh).setRefreshing(false);
				break;
			}

			default: {
				final Context context = activity;
				Boolean bool = (Boolean)obj;
				Checks.checkParameter(context, "this$0");
				Checks.checkExpression(bool, "it1");
				// True shows the write-succeeded message and false the failure message. The button
				// listeners on both dialogs take no action, so either button only closes its
				// dialog.
				if (bool)  {
					final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, 0);
					String str = context.getString(R.string.warn);
					builder.setTitle(str);
					String message = context.getString(R.string.magisk_file_write_ok);
					builder.setMessage(message);
					String label = context.getString(R.string.done);
					DialogInterface.OnClickListener listener = DismissClickListener.RETURN_EARLY;
					builder.setPositiveButton(label,listener);
					builder.setCancelable(false);
					builder.create().show();
				}
				else {
					final MaterialAlertDialogBuilder builder1 = new MaterialAlertDialogBuilder(context, 0);
					String str2 = context.getString(R.string.warn);
					builder1.setTitle(str2);
					String message2 = context.getString(R.string.magisk_file_write_fail);
					builder1.setMessage(message2);
					String label2 = context.getString(R.string.done);
					DialogInterface.OnClickListener listener2 = ConfirmDialogListener.NOOP;
					builder1.setPositiveButton(label2, listener2);
					builder1.setCancelable(false);
					builder1.create().show();
				}

			}
		}

	}
}
