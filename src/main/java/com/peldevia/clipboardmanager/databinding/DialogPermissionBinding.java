/*
 * Gives typed access to the overlay layout's views. bind looks up the title and four buttons by id
 * under the root, which must be a LinearLayout, and getRoot hands that root back.
 */
package com.peldevia.clipboardmanager.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevia.clipboardmanager.R;

/** View binding of layout/dialog_permission. */
public final class DialogPermissionBinding {
    private final LinearLayout rootView;
    public final TextView title;
    public final Button button1;
    public final Button button2;
    public final Button button3;
    public final Button button4;

    private DialogPermissionBinding(LinearLayout rootView, TextView title, Button button1, Button button2, Button button3, Button button4) {
        this.rootView = rootView;
        this.title = title;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.button4 = button4;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogPermissionBinding bind(View rootView) {
        // No lookup is checked: a missing id leaves its field null, and a root that is not a
        // LinearLayout throws ClassCastException.
        return new DialogPermissionBinding((LinearLayout) rootView, rootView.findViewById(R.id.title),
                rootView.findViewById(R.id.button1), rootView.findViewById(R.id.button2),
                rootView.findViewById(R.id.button3), rootView.findViewById(R.id.button4));
    }
}
