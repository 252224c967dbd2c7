package app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// Orders a field among the parameters built by ReflectionFieldMapper; skipIfNull drops null values.
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PriorityField {
    /**
     * Sorted ascending; of two fields with equal priority, only one param is kept.
     */
    int priority();
    boolean skipIfNull() default false;
}
