/*
 * Static helpers: a KeyField check on a field, and joining arrays into one new array.
 */
package app.core;

import app.annotation.KeyField;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

// Reflection and array helpers.
public class ReflectionUtils {
    public static boolean isAnnotated(Field field) {
        return field.getAnnotation(KeyField.class) != null;
    }

    /**
     * Needs at least one array; the result takes the runtime component type of arrays[0], so
     * String[2] plus String[1] gives a String[3].
     */
    public static <T> T[] concatArrays(T[]... arrays) {
        int count = 0;
        for (T[] array : arrays) {
            count += array.length;
        }
        Object result = Array.newInstance(arrays[0].getClass().getComponentType(), count);
        count = 0;
        for (T[] array : arrays) {
            System.arraycopy(array, 0, result, count, array.length);
            count += array.length;
        }
        return (T[]) result;
    }
}
