/*
 * Gives typed access to the main screen's toolbar, pull-to-refresh container and app list. inflate
 * builds the main layout and passes it to bind, which casts the root to LinearLayout and finds the
 * three children by id.
 */
package com.peldevia.clipboardmanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldevia.clipboardmanager.R;

/** View binding of layout/main. */
public final class MainBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final SwipeRefreshLayout swipeRefresh;
    public final RecyclerView recyclerView;

    private MainBinding(LinearLayout rootView, Toolbar toolbar, SwipeRefreshLayout swipeRefresh, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.swipeRefresh = swipeRefresh;
        this.recyclerView = recyclerView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root stays detached, so the caller must
        // place it, and its layout_ attributes are not applied against any parent.
        return bind(inflater.inflate(R.layout.main, null, false));
    }

    public static MainBinding bind(View rootView) {
        // A missing id leaves its field null. The tests read recyclerView, swipeRefresh and
        // toolbar straight from these fields.
        return new MainBinding((LinearLayout) rootView, rootView.findViewById(R.id.toolbar),
                rootView.findViewById(R.id.swipe_refresh), rootView.findViewById(R.id.recycler_view));
    }
}
