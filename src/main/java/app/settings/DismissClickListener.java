/*
 * Dialog button handler with three shared instances selected by kind. None of them acts on click,
 * so the button only closes the dialog.
 */
package app.settings;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public static final DismissClickListener NO_OP = new DismissClickListener(0);
    public static final DismissClickListener READ_STATE = new DismissClickListener(1);
    public static final DismissClickListener RETURN_EARLY = new DismissClickListener(2);

    public final int kind;
    public DismissClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                return;
            }
            // Kind 1 falls through into case 2 and returns there, so it behaves like kinds 0 and
            // 2.
            case 1: {

            }
            case 2: {
                return;
            }
        }
    }
}
