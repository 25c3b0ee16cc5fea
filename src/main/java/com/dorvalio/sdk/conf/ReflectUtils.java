/*
 * Gives reflective read access to named fields of SDK objects through one static call; the class
 * has no instances.
 */
package com.dorvalio.sdk.conf;

import app.util.ReflectUtils2;

import java.lang.reflect.Field;

/**
 * 反射读取SDK对象的私有字段
 */
public class ReflectUtils {
    private ReflectUtils() {
    }

    /**
     * 读取 target 的字段 name，也查找父类声明的字段。
     * target 为空或找不到字段时抛出 NoSuchFieldException。
     */
    public static Object getPrivateField(Object target, String name)
            throws NoSuchFieldException, IllegalAccessException {
        if (target == null) {
            throw new NoSuchFieldException(name + " of null");
        }
        Field field = ReflectUtils2.findDeclaredField(target.getClass(), name);
        if (field == null) {
            throw new NoSuchFieldException(target.getClass().getName() + "." + name);
        }
        // Primitive field values come back boxed, for example an int as an Integer. An
        // IllegalAccessException passes to the caller.
        return field.get(target);
    }
}
