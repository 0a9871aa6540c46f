package com.elmeno.uhf.lib;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Dumps SDK structs for the log: public fields by name, arrays item by item. */
public class Wrapper {

    public static boolean isArray(Object o) {
        return o != null && o.getClass().isArray();
    }

    public static String arrayItem2String(Object array) {
        StringBuilder sb = new StringBuilder("[");
        int len = Array.getLength(array);
        for (int i = 0; i < len; i++) {
            if (i > 0) sb.append(", ");
            Object item = Array.get(array, i);
            sb.append(isArray(item) ? arrayItem2String(item) : String.valueOf(item));
        }
        return sb.append("]").toString();
    }

    public static String toString(Object o) {
        if (o == null) return "null";
        if (isArray(o)) return arrayItem2String(o);
        StringBuilder sb = new StringBuilder(o.getClass().getSimpleName()).append("{");
        for (Field f : o.getClass().getFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                Object v = f.get(o);
                sb.append(f.getName()).append("=").append(isArray(v) ? arrayItem2String(v) : v).append(", ");
            } catch (IllegalAccessException e) {
                // public fields only
            }
        }
        return sb.append("}").toString();
    }
}
