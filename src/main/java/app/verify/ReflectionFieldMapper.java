/*
 * Builds an ordered RequestParam array from a model object by reflection. collectAnnotatedValues
 * reads each given field through its public get getter; for a KeyField field it reads the nested
 * object and that object's own getters instead. toParams then keeps the entries that carry both
 * SerializedName and PriorityField and sorts them by priority. Reflection failures are printed,
 * and the affected field is simply left out.
 */
package app.verify;

import com.google.gson.annotations.SerializedName;

import app.annotation.PriorityField;
import app.core.ReflectionUtils;
import app.security.RequestParam;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

// Maps model fields to request params ordered by their priority.
public final class ReflectionFieldMapper {

    /**
     * Results are keyed by Field, so when several methods yield a value for the same field, the
     * last one invoked replaces the earlier ones.
     */
    private static <T> Map<Field, Object> collectAnnotatedValues(Field[] fields, T value) {
        Map<Field, Object> result = new HashMap<Field, Object>();
        // getMethods returns only public methods, inherited ones included.
        Method[] methods = value.getClass().getMethods();
        for (Field field : fields) {
            if (!ReflectionUtils.isAnnotated(field)) {
                for (Method method : methods) {
                    if (matchesGetter(method, field)) {
                        try {
                            result.put(field, method.invoke(value));
                        } catch (IllegalAccessException ex) {
                            ex.printStackTrace();
                        } catch (InvocationTargetException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else {
                // Annotated fields contribute the values of their own getters instead of themselves.
                for (Method method : methods) {
                    // Matches loosely: any public get method whose name ends with the field name,
                    // ignoring case, so getCard and getCreditCard both match a field named card.
                    if (!method.getName().startsWith("get") || !method.getName().toUpperCase().endsWith(field.getName().toUpperCase())) {
                        continue;
                    }
                    try {
                        Object nested = method.invoke(value);
                        for (Field nestedField : field.getType().getDeclaredFields()) {
                            // getDeclaredMethods also lists non-public methods. Invoking one of
                            // those throws IllegalAccessException, which is printed and skipped.
                            for (Method nestedMethod : field.getType().getDeclaredMethods()) {
                                if (matchesGetter(nestedMethod, nestedField)) {
                                    try {
                                        result.put(nestedField, nestedMethod.invoke(nested));
                                    } catch (IllegalAccessException ex) {
                                        ex.printStackTrace();
                                    } catch (InvocationTargetException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (IllegalAccessException ex) {
                        ex.printStackTrace();
                    } catch (InvocationTargetException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    private static boolean matchesGetter(Method method, Field field) {
        // Only the first letter is capitalised, so a field named amount expects getAmount, and
        // is-prefixed boolean getters never match.
        String expected = "get" + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
        return method.getName().equals(expected);
    }

    public static <T> RequestParam[] toParams(Field[] fields, T value) {
        Map<Integer, RequestParam> ordered = new HashMap<Integer, RequestParam>();
        Map<Field, Object> fromModel = collectAnnotatedValues(fields, value);
        for (Map.Entry<Field, Object> entry : fromModel.entrySet()) {
            PriorityField priority = entry.getKey().getAnnotation(PriorityField.class);
            SerializedName serializedName = entry.getKey().getAnnotation(SerializedName.class);
            if (serializedName == null) {
                continue;
            }

            String key = serializedName.value();
            // Fields without PriorityField are dropped, as are those without SerializedName. A
            // null value becomes an empty string unless skipIfNull is true, in which case the
            // field is omitted.
            if (priority != null) {
                RequestParam param = null;
                if (entry.getValue() != null) {
                    param = new RequestParam(key, entry.getValue().toString());
                } else if (!priority.skipIfNull()) {
                    param = new RequestParam(key, "");
                }
                if (param != null) {
                    // Two fields with equal priority keep only one param, and HashMap iteration
                    // order decides which one.
                    ordered.put(priority.priority(), param);
                }
            }
        }

        // TreeMap sorts keys in ascending order, so priorities 3, 1, 2 produce params in the order
        // 1, 2, 3.
        Map<Integer, RequestParam> sorted = new TreeMap<Integer, RequestParam>(ordered);
        return sorted.values().toArray(new RequestParam[sorted.size()]);
    }
}
