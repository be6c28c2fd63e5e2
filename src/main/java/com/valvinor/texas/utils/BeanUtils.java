package com.valvinor.texas.utils;

import android.util.Log;

import java.lang.reflect.Field;

public class BeanUtils {
    /** Sets the named field, looked up in the target's class and then its superclasses. */
    public static void setFieldValue(Object target, String fieldName, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                Log.e("BeanUtils", "set " + fieldName + " failed", e);
                return;
            }
        }
        Log.e("BeanUtils", "no field " + fieldName + " in " + target.getClass().getName());
    }
}
