/*
 * Holds one app's ApplicationInfo and its two-element mode list in public, mutable fields, so code
 * holding the object sees any later change.
 */
package model;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;

/** One installed app with its clipboard modes: type[0] read, type[1] write (1 ask, 2 allow, 3 reject). */
public final class PackageSetting {
    public ApplicationInfo applicationInfo;
    public ArrayList<Integer> type;

    public PackageSetting(ApplicationInfo applicationInfo, ArrayList<Integer> type) {
        this.applicationInfo = applicationInfo;
        this.type = type;
    }
}
