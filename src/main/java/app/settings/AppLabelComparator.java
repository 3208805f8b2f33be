/*
 * Orders PackageSetting objects alphabetically by the label each app shows. It uses the default
 * locale's Collator, so case and accents rank the way that language expects rather than by raw
 * character codes.
 */
package app.settings;

import android.content.pm.PackageManager;

import model.PackageSetting;

import java.text.Collator;
import java.util.Comparator;

public final class AppLabelComparator implements Comparator {
    public final PackageManager packageManager;

    public AppLabelComparator(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        PackageManager packageManager = this.packageManager;
        PackageSetting packageSetting = (PackageSetting) obj;
        PackageSetting packageSetting2 = (PackageSetting) obj2;
        // A new Collator is fetched on every call. Labels are also reloaded on every call, so one
        // sort loads each app's label many times. The casts throw ClassCastException for anything
        // that is not a PackageSetting.
        Collator collator = Collator.getInstance();
        CharSequence loadLabel = packageSetting.applicationInfo.loadLabel(packageManager);
        return collator.compare(loadLabel, packageSetting2.applicationInfo.loadLabel(packageManager));
    }
}
