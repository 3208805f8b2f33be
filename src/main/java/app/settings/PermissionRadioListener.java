/*
 * Positive-button handler of the permission dialog. It reads which radio button is checked and
 * writes the matching read and write modes into slots 0 and 1 of the app's type list. It then
 * passes the entry to the adapter's itemListener, which stores and saves it.
 */
package app.settings;

import android.content.DialogInterface;
import android.widget.RadioGroup;

import com.peldevia.clipboardmanager.R;

import util.Checks;

public final class PermissionRadioListener implements DialogInterface.OnClickListener {
    public final RadioGroup radioGroup;
    public final AppListAdapter owner;
    public final int position;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RadioGroup group = this.radioGroup;
        AppListAdapter adapter = owner;
        int pos = this.position;
        Checks.checkParameter(adapter, "this$0");
        // Each button sets a (read, write) pair: allow_read sets 2 and 3, allow_read_write sets 2
        // and 2, allow_write sets 3 and 2, default sets 1 and 1, and reject sets 3 and 3. The type
        // list must already hold at least two slots, since set only replaces existing ones.
        int checkedRadioButtonId = group.getCheckedRadioButtonId();
        Integer integer = 3;
        Integer integer1 = 2;
        Integer integer2 = 1;
        // Read and write modes: 1 default, 2 allow, 3 reject.
        switch (checkedRadioButtonId) {
            case R.id.radioButton_allow_read:
                adapter.apps.get(pos).type.set(0, integer1);
                adapter.apps.get(pos).type.set(1, integer);
                break;

            case R.id.radioButton_allow_read_write:
                adapter.apps.get(pos).type.set(0, integer1);
                adapter.apps.get(pos).type.set(1, integer1);
                break;

            case R.id.radioButton_allow_write:
                adapter.apps.get(pos).type.set(0, integer);
                adapter.apps.get(pos).type.set(1, integer1);
                break;

            case R.id.radioButton_default:
                adapter.apps.get(pos).type.set(0, integer2);
                adapter.apps.get(pos).type.set(1, integer2);
                break;

            case R.id.radioButton_reject:
                adapter.apps.get(pos).type.set(0, integer);
                adapter.apps.get(pos).type.set(1, integer);
                break;
        }
        // Runs even when no listed button is checked, because an id of -1 matches no case. In that
        // case the entry is passed on unchanged and saved again.
        adapter.itemListener.onItemClick(adapter.apps.get(pos), pos);
    }

    public PermissionRadioListener(RadioGroup radioGroup, AppListAdapter adapter, int position) {
        this.radioGroup = radioGroup;
        this.owner = adapter;
        this.position = position;
    }
}
