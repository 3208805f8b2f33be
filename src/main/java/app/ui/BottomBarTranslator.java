package app.ui;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

/**
 * Keeps its arguments so that the menu view's X translation is set from bar.z only when run is
 * called.
 */
public final class BottomBarTranslator implements Runnable {
    public final BottomAppBar bar;
    public final ActionMenuView view;
    public final int mode;
    public final boolean animate;

    public BottomBarTranslator(BottomAppBar bar, ActionMenuView view, int mode, boolean animate) {
        this.bar = bar;
        this.view = view;
        this.mode = mode;
        this.animate = animate;
    }

    @Override
    public final void run() {
        ActionMenuView menuView = this.view;
        menuView.setTranslationX(bar.z(menuView, mode, animate));
    }
}
