// Stand-in for the Xposed framework's API (not served from a registry): finding classes and
// members by name, and hooking one method. Written from HookFramework's calls.
package de.robv.android.xposed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public final class XposedHelpers {
    public static Class<?> findClass(String className, ClassLoader classLoader) {
        try {
            return Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException e) {
            // The real findClass throws ClassNotFoundError here, not IllegalArgumentException.
            throw new IllegalArgumentException("class not found: " + className, e);
        }
    }

    /** The last argument is the callback; the ones before it are the method's parameter types. */
    public static void findAndHookMethod(Class<?> clazz, String methodName, Object... parameterTypesAndCallback) {
        int last = parameterTypesAndCallback.length - 1;
        // Accepts only Class parameter types, while the real method also takes class names as
        // strings.
        Class<?>[] types = Arrays.copyOf(parameterTypesAndCallback, last, Class[].class);
        try {
            XposedBridge.hookMethod(clazz.getDeclaredMethod(methodName, types), (XC_MethodHook) parameterTypesAndCallback[last]);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("method not found: " + clazz.getName() + "." + methodName, e);
        }
    }

    public static Object callStaticMethod(Class<?> clazz, String methodName, Object... args) throws Exception {
        for (Method method : clazz.getDeclaredMethods()) {
            if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + methodName);
    }
}
