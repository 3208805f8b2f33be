/*
 * A FrameLayout that takes the window manager from the context it is built with, so the same
 * manager can both add and remove it.
 */
package dialog;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

/** The overlay's container: HookFramework adds it to, and removes it from, its context's window manager. */
public final class DialogView extends FrameLayout {
    public final WindowManager windowManager;

    public DialogView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
