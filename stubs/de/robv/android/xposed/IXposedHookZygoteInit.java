// Stand-in for the Xposed framework's API (not served from a registry): a module's entry point,
// called once as the host starts. Written from HookFramework's calls.
package de.robv.android.xposed;

public interface IXposedHookZygoteInit {
    void initZygote(StartupParam startupParam) throws Throwable;

    /**
     * Empty here, while the real StartupParam carries modulePath and startsSystemServer.
     */
    final class StartupParam {
    }
}
