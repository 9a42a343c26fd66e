/*
 * Reflection helpers that report failure by returning null or doing nothing rather than throwing.
 */
package com.lorbelix.pib.typeface;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class ReflectionUtils {
    private static final String TAG = "ReflectionUtils";

    static Field findField(final Class instanceClass, final String name) {
        try {
            // Only fields declared on this exact class are found; inherited ones yield null.
            final Field field = instanceClass.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
        }
        return null;
    }

    static Object getFieldValue(final Field field, final Object target) {
        try {
            // Null here means either a null field value or an access failure.
            return field.get(target);
        } catch (IllegalAccessException e) {
        }
        return null;
    }

    static void setFieldValue(final Field field, final Object target, final Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
        }
    }

    static Method findMethod(final Class instanceClass, final String name) {
        // Matches by name alone, so among overloads whichever one getMethods lists first is used.
        for (Method method : instanceClass.getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    static void invokeMethod(final Object target, final Method method, final Object... args) {
        // Accepts a null result from findMethod directly.
        if (method == null) {
            return;
        }
        try {
            method.invoke(target, args);
        } catch (Exception e) {
            Log.d(TAG, "Can't invoke method using reflection", e);
        }
    }
}
