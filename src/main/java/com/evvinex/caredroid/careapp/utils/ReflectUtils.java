package com.evvinex.caredroid.careapp.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Utility class to help with reflection calls.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class ReflectUtils {

    /**
     * Get the generic type of the super class.
     *
     * @param clazz First level subclass.
     *
     * @return Super class generic. Throws a {@link RuntimeException} when the type parameter is missing.
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getSuperClazzGeneric(Class<?> clazz) {
        return getSuperClazzGeneric(clazz, 0);
    }

    /**
     * Get the generic type of the super class, at specified index.
     *
     * @param clazz First level subclass.
     *
     * @return Super class generic. Throws a {@link RuntimeException} when the type parameter is missing.
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getSuperClazzGeneric(Class<?> clazz, int index) {
        // Only the direct superclass is inspected, so clazz must extend the generic type itself,
        // not through another subclass.
        Type superType = clazz.getGenericSuperclass();
        if (superType instanceof Class<?>) {
            // A raw Class here means the superclass was extended without type arguments, so there
            // is nothing to return.
            throw new RuntimeException("Missing type parameter.");
        } else {
            // Fails with a ClassCastException if the argument is itself parameterized or a type
            // variable, and with an index error if index is out of range.
            return (Class<T>) ((ParameterizedType) superType).getActualTypeArguments()[index];
        }
    }
}
