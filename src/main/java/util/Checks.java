/*
 * Static wrappers that pass values on to Kotlin's Intrinsics. Java code therefore throws the same
 * NullPointerException naming the parameter or expression that Kotlin code would, or the
 * uninitialized-property exception.
 */
package util;

import kotlin.jvm.internal.Intrinsics;

/**
 * The null checks that the Java classes call, handed on to Kotlin's own.
 */
public final class Checks {
    public static Checks instance;

    public Checks() {
    }

    public static void checkParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    public static void checkNotNull(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void checkExpression(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void uninitialized(String name) {
        Intrinsics.throwUninitializedPropertyAccessException(name);
    }
}
