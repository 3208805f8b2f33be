/*
 * Dialog button handler with two shared instances that differ only in kind. onClick switches on
 * kind but takes no action for either value, so pressing the button only closes the dialog.
 */
package app.settings;

import android.content.DialogInterface;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	public static final ConfirmDialogListener CLOSE = new ConfirmDialogListener(0);
	public static final ConfirmDialogListener NOOP = new ConfirmDialogListener(1);

	public final int kind;
	public ConfirmDialogListener(int kind) {
		this.kind = kind;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (kind) {
			case 0: {

			}
			default: {

			}
		}
	}
}
