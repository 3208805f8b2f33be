// Stand-in for the Xposed framework's host in Android's system server: loads the module that
// assets/xposed_init names, runs its initZygote, fires ActivityThread.systemMain's hooks as the
// system server starts (Robolectric has already made the ActivityThread, so the real systemMain is
// not run), and routes clipboard calls through the hooked ClipboardImpl.
package de.robv.android.xposed;

import android.app.ActivityThread;
import android.content.ClipData;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public final class XposedHost {
    private static final String CLIPBOARD = "com.android.server.clipboard.ClipboardService$ClipboardImpl";
    public final IXposedHookZygoteInit module;
    private final Object clipboard;
    private final Method getPrimaryClip;
    private final Method setPrimaryClip;

    public XposedHost(Context app) throws Throwable {
        String entry;
        try (InputStream in = app.getAssets().open("xposed_init")) {
            entry = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        XposedBridge.callbacks.clear();
        module = (IXposedHookZygoteInit) Class.forName(entry).getDeclaredConstructor().newInstance();
        // The real host fills StartupParam with the module path and whether the system server
        // starts, but this one passes it empty.
        module.initZygote(new IXposedHookZygoteInit.StartupParam());

        ClassLoader systemServer = new SystemServerClassLoader(XposedHost.class.getClassLoader());
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(systemServer);
        try {
            XposedBridge.invokeHooked(ActivityThread.class.getMethod("systemMain"), null, new Object[0], false);
        } finally {
            thread.setContextClassLoader(previous);
        }
        Class<?> impl = systemServer.loadClass(CLIPBOARD);
        clipboard = impl.getConstructor().newInstance();
        getPrimaryClip = impl.getMethod("getPrimaryClip", String.class, int.class);
        setPrimaryClip = impl.getMethod("setPrimaryClip", ClipData.class, String.class, int.class);
    }

    public ClipData getPrimaryClip(String pkg, int userId) throws Throwable {
        return (ClipData) XposedBridge.invokeHooked(getPrimaryClip, clipboard, new Object[]{pkg, userId}, true);
    }

    public void setPrimaryClip(ClipData clip, String pkg, int userId) throws Throwable {
        XposedBridge.invokeHooked(setPrimaryClip, clipboard, new Object[]{clip, pkg, userId}, true);
    }

    /** Serves the system server's clipboard package from the stand-in's classes, the rest from the app's loader. */
    static final class SystemServerClassLoader extends ClassLoader {
        SystemServerClassLoader(ClassLoader parent) {
            super(parent);
        }

        @Override
        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith("com.android.server.clipboard.")) return super.loadClass(name, resolve);
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) return loaded;
            try (InputStream in = ClassLoader.getSystemResourceAsStream(name.replace('.', '/') + ".class")) {
                if (in == null) throw new ClassNotFoundException(name);
                byte[] bytes = in.readAllBytes();
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }
}
