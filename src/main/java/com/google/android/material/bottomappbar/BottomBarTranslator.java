package com.google.android.material.bottomappbar;

import androidx.appcompat.widget.ActionMenuView;

/**
 * Keeps its arguments so that the menu view's X translation is set from the bar's
 * getActionMenuViewTranslationX only when run is called; it sits in the bar's package to call it.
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
        menuView.setTranslationX(bar.getActionMenuViewTranslationX(menuView, mode, animate));
    }
}
