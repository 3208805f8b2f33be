/*
 * Row click handler that opens the permission dialog for one app. It inflates the radio-button
 * layout, pre-selects the button matching the app's current read and write modes, and builds a
 * title from those modes. The positive button goes to PermissionRadioListener, which applies the
 * new choice. The negative button only closes the dialog. It depends on adapter.context, which is
 * set when a holder is created.
 */
package app.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.peldevia.clipboardmanager.R;

import java.util.ArrayList;

import util.Checks;

public final class ShowPermissionDialogListener implements View.OnClickListener{
    public final AppListAdapter owner;
    public final int position;

    @Override
    public final void onClick(View view) {
        AppListAdapter adapter= owner;
        int pos = this.position;
        Checks.checkParameter(adapter, "this$0");
        // context was stored by onCreateViewHolder, which runs before any row can be bound and
        // clicked.
        Context context = adapter.context ;
        Checks.checkNotNull(context);
        MaterialAlertDialogBuilder builder= new MaterialAlertDialogBuilder(context, 0);
        // x first holds the layout id to inflate, then is reused for the id of the button to
        // check.
        int x = R.layout.list_setting ;
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View inflate = inflater.inflate(x, null, false);
        RadioGroup radioGroup =
                inflate.findViewById(R.id.radioGroup);
        ArrayList<Integer> permission = adapter.apps.get(pos).type ;
        // The read and write modes form a two-digit code.
        int check= permission.get(0).intValue()*10;
        Integer writeMode = permission.get(1);
        Checks.checkExpression(writeMode, "type[1]");
        int v = writeMode.intValue();
        switch (check + v) {
            case 22: {
                x = R.id.radioButton_allow_read_write ;

                break;
            }
            case 23: {
                x = R.id.radioButton_allow_read ;
                break;
            }
            case 32: {
                x = R.id.radioButton_allow_write ;

                break;
            }
            case 33: {
                x = R.id.radioButton_reject ;
                break;
            }
            default:{
                x = R.id.radioButton_default ;
            }
        }
        radioGroup.check(x);
        // The title is the choose text followed by the read part and then the write part.
        StringBuilder sBuilder = new StringBuilder().append(builder.getContext().getString(R.string.choose));
        // Appends the text for read mode 1, 2 or 3 and nothing for any other value. The write mode
        // below follows the same rule.
        sBuilder.append(
                (permission.get(0)).intValue() != 1 ?
                        (permission.get(0)).intValue() != 2 ?
                                (permission.get(0)).intValue() != 3 ? "" :
                                        builder.getContext().getString(R.string.choose_read_3) :
                                builder.getContext().getString(R.string.choose_read_2) :
                        builder.getContext().getString(R.string.choose_read_1));
        sBuilder.append(
                (permission.get(1)).intValue() !=  1?
                        (permission.get(1)).intValue() != 2 ?
                                (permission.get(1)).intValue() != 3 ? "" : builder.getContext().getString(R.string.choose_write_3) :
                                builder.getContext().getString(R.string.choose_write_2) :
                        builder.getContext().getString(R.string.choose_write_1));
        StringBuilder stringBuilder = sBuilder ;
        String choose = stringBuilder.toString();
        builder.setTitle(choose) ;
        builder.setView(inflate) ;
        // The listener keeps the radio group, so it reads the selection when the button is
        // pressed, not when the dialog opens.
        PermissionRadioListener listener =
                new PermissionRadioListener(radioGroup, adapter, pos);
        CharSequence mtext = builder.getContext().getText(R.string.done);
        builder.setPositiveButton(mtext, listener) ;
        builder.setNegativeButton(builder.getContext().getString(R.string.cancel), DismissClickListener.NO_OP);
        builder.create().show() ;
    }

    public ShowPermissionDialogListener (AppListAdapter adapter, int pos) {
        this.owner = adapter;
        this.position = pos;
    }
}
