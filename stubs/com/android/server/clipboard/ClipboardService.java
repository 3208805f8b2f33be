// Stand-in for Android's system-server clipboard service, with the older signatures that the hook
// targets: ClipboardImpl keeps each user's primary clip. de.robv.android.xposed.XposedHost loads it in place of
// android-all's class of the same name.
package com.android.server.clipboard;

import android.content.ClipData;

import java.util.HashMap;
import java.util.Map;

public final class ClipboardService {
    public static final class ClipboardImpl {
        private final Map<Integer, ClipData> clips = new HashMap<>();

        /**
         * Ignores pkg, which the real service uses to check the caller's clipboard access.
         */
        public ClipData getPrimaryClip(String pkg, int userId) {
            return clips.get(userId);
        }

        public void setPrimaryClip(ClipData clip, String pkg, int userId) {
            clips.put(userId, clip);
        }
    }
}
