/*
 * Builds a debug text of one object by reflection from the instance fields declared on its own
 * class. Inherited fields are not included, and the field order is whatever getDeclaredFields
 * returns.
 */
package app.bytes;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ObjectDumper {
    /**
     * The object's own non-static fields, one "name: value" a line, each after the indent.
     */
    public static String dump(final Object object, final String indent) {
        final StringBuilder text = new StringBuilder();
        for (final Field field : object.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            try {
                // A null field prints as "null"; any other value prints through its toString.
                text.append(indent).append(field.getName()).append(": ").append(field.get(object)).append('\n');
            } catch (IllegalAccessException e) {
                text.append(indent).append(field.getName()).append(": ?\n");
            }
        }
        return text.toString();
    }
}
