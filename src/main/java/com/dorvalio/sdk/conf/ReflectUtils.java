package com.dorvalio.sdk.conf;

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
        Class<?> clazz = target.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        throw new NoSuchFieldException(target.getClass().getName() + "." + name);
    }
}
