// Stand-in for the Xposed framework's API (not served from a registry): keeps the callbacks that a
// module hooks onto members, and runs a hooked member through them as the host does.
package de.robv.android.xposed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class XposedBridge {
    static final Map<Member, List<XC_MethodHook>> callbacks = new ConcurrentHashMap<>();

    static void hookMethod(Member member, XC_MethodHook callback) {
        callbacks.computeIfAbsent(member, m -> new CopyOnWriteArrayList<>()).add(callback);
    }

    public static void hookAllMethods(Class<?> hookClass, String methodName, XC_MethodHook callback) {
        for (Method method : hookClass.getDeclaredMethods()) {
            if (method.getName().equals(methodName)) hookMethod(method, callback);
        }
    }

    public static void hookAllConstructors(Class<?> hookClass, XC_MethodHook callback) {
        for (Constructor<?> constructor : hookClass.getDeclaredConstructors()) hookMethod(constructor, callback);
    }

    public static void log(String text) {
        // Prints to standard output rather than to the Xposed log.
        System.out.println("Xposed: " + text);
    }

    public static void log(Throwable t) {
        System.out.println("Xposed: " + t);
    }

    /**
     * The host's part of a call to a hooked method: the before-hooks, then the original method
     * (when runOriginal and no hook has set a result), then the after-hooks; returns the result.
     */
    static Object invokeHooked(Method method, Object thisObject, Object[] args, boolean runOriginal) throws Throwable {
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam(method, thisObject, args);
        List<XC_MethodHook> hooks = callbacks.getOrDefault(method, List.of());
        for (XC_MethodHook hook : hooks) hook.beforeHookedMethod(param);
        if (runOriginal && !param.returnEarly) {
            try {
                param.setResult(method.invoke(thisObject, param.args));
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
        // After-hooks run in the same order as the before-hooks, and a hook's exception
        // propagates. The real bridge runs after-hooks in reverse and logs a hook's exception
        // instead.
        for (XC_MethodHook hook : hooks) hook.afterHookedMethod(param);
        return param.getResult();
    }
}
