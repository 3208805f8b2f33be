package service;

import android.os.Binder;

/** The binder that HookFramework.addClipSettingService would register with the service manager. */
public final class ClipSettingService extends Binder {
}
