/*
 * Reflection helpers that find fields and methods by name, make them accessible, and read, write
 * or invoke them. Lookups climb the superclass chain up to Object. Every failure is logged and
 * turned into a null result rather than thrown.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils2 {
    public static Field findDeclaredField(Class clazz, String fieldName) {
        Field field = null;
        try {
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
        } catch (Exception e) {
            // The field was not found here, so the superclass is searched; at Object the search
            // stops with null.
            if (!clazz.equals(Object.class)) {
                field = findDeclaredField(clazz.getSuperclass(), fieldName);
            }
        }
        return field;
    }

    public static void setFieldValue(Object object, String fieldName, Object value) {
        if (object != null) {
            Field field = findDeclaredField(object.getClass(), fieldName);
            if (field != null) {
                try {
                    field.set(object, value);
                } catch (Exception ex) {
                    Log.e("ReflectUtils", ex.getMessage(), ex);
                }
            }
        }
    }

    private static Method findMethod(Class clazz, String name, Class... parameterTypes) {
        Method method = null;
        try {
            method = clazz.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
        } catch (Exception e) {
            // Each class in the chain that lacks the method logs a miss before its superclass is
            // tried.
            Log.e(ReflectUtils2.class.getSimpleName(), e.toString());
            if (!clazz.equals(Object.class)) {
                method = findMethod(clazz.getSuperclass(), name, parameterTypes);
            }
        }
        return method;
    }

    public static Object invokeMethod(Object object, String methodName, Object... arguments) {
        Object handler = null;
        if (object != null) {
            handler = invokeMethodOn(object, object.getClass(), methodName, arguments);
        }
        return handler;
    }

    public static Object invokeStaticMethod(Class clazz, String methodName, Object... arguments) {
        return invokeMethodOn(null, clazz, methodName, arguments);
    }

    private static Object invokeMethodOn(Object object, Class clazz, String methodName, Object... arguments) {
        Object handler = null;
        try {
            // Parameter types are inferred from the runtime classes of the arguments, so the
            // lookup is by exact declared types.
            if (arguments == null) {
                arguments = new Object[0];
            }
            Class[] cls = new Class[arguments.length];
            for (int i = 0; i < arguments.length; i++) {
                cls[i] = arguments[i].getClass();
                // Integer, Long, Boolean and Float are mapped to their primitives, so the target
                // must declare int rather than Integer, for example. Any Context subclass is
                // looked up as Context. Other arguments must match their runtime class exactly,
                // and a null argument makes the call fail.
                if (Integer.class.equals(cls[i])) {
                    cls[i] = int.class;
                } else if (Long.class.equals(cls[i])) {
                    cls[i] = long.class;
                } else if (Boolean.class.equals(cls[i])) {
                    cls[i] = boolean.class;
                } else if (Float.class.equals(cls[i])) {
                    cls[i] = float.class;
                } else if (arguments[i] instanceof Context) {
                    cls[i] = Context.class;
                }
            }
            Method method = findMethod(clazz, methodName, cls);
            // A missing method leaves method null. The resulting exception is logged and null is
            // returned, which is also the result for void methods.
            handler = method.invoke(object, arguments);
        } catch (Exception ex) {
            Log.e(ReflectUtils2.class.getSimpleName(), ex.getMessage(), ex);
        }
        return handler;
    }

    public static Object getFieldValue(Object object, String fieldName) {
        Object value = null;
        if (object != null) {
            try {
                Class clazz = object.getClass();
                // Only the object's own class is searched here, unlike setFieldValue, so inherited
                // fields read as null.
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                value = field.get(object);
            } catch (Exception ex) {
                Log.e("ReflectUtils", ex.getMessage(), ex);
            }
        }
        return value;
    }
}
