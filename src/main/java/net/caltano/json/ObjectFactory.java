/*
 * Fills existing objects from JSON assets, JSON objects or URI query parameters by calling their
 * public setters marked with JsonProperty, matched by the annotation's value rather than the
 * method name. findJsonSetters builds and caches the key-to-setter map per class. populateFromJson
 * walks the JSON keys and hands each value to setFromJsonObject, or each array element to
 * setFromJsonArray. Both convert by the setter's single parameter type and recurse into nested
 * objects. A failing field is logged and skipped, leaving the other fields set.
 */
package net.caltano.json;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: JSON 反序列化，约束字段
 */
public class ObjectFactory {

    private Context context = null;

    /**
     * Per-class map from JsonProperty value to setter, filled on first use by findJsonSetters.
     */
    private Map<Class<?>, Map<String, Method>> methodCache = new HashMap<>();

    public ObjectFactory(Context context) {
        // Only the application context is held, for opening assets.
        this.context = context.getApplicationContext();
    }

    /**
     * Reads the whole asset as UTF-8 JSON into result; a missing file, invalid JSON or a factory
     * built without a context is only logged.
     */
    public void loadFromAssets(String assets, Object result) {
        try {
            InputStream is = context.getAssets().open(assets);
            byte[] buff = new byte[is.available()];
            is.read(buff);
            is.close();
            String content = new String(buff, "UTF-8");
            JSONObject object = new JSONObject(content);
            populateFromJson(object, result);
        } catch (Exception e) {
            Log.e("ObjectFactory", e.getMessage(), e);
        }
    }

    public ObjectFactory() {
    }

    /**
     * Converts one keyed value to the setter's parameter type: String, boolean, int, float, double
     * and long directly, and any other type by building it with its no-argument constructor,
     * filling it recursively and passing it in.
     */
    private void setFromJsonObject(Object result, Method method, JSONObject json, String key) {
        try {
            Log.d("ObjectFactory", key + ":" + json.getString(key));
            Class<?> parameterType = method.getParameterTypes()[0];
            if (String.class.equals(parameterType)) {
                method.invoke(result, json.getString(key));
            } else if (boolean.class.equals(parameterType)) {
                method.invoke(result, json.getBoolean(key));
            } else if (int.class.equals(parameterType)) {
                method.invoke(result, json.getInt(key));
            } else if (float.class.equals(parameterType)) {
                // float is parsed from the value's string form, so 1.5 or "1.5" both become 1.5f.
                method.invoke(result, Float.valueOf(json.getString(key)));
            } else if (double.class.equals(parameterType)) {
                method.invoke(result, json.getDouble(key));
            } else if (long.class.equals(parameterType)) {
                method.invoke(result, json.getLong(key));
            } else {
                // A non-primitive type without a no-argument constructor throws here, and the
                // field is skipped with a log entry.
                Constructor<?> constructor = parameterType.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object child = constructor.newInstance();
                populateFromJson(json.getJSONObject(key), child);
                method.invoke(result, child);
            }
        } catch (Exception e) {
            Log.e("ObjectFactory", e.getMessage(), e);
        }
    }

    /**
     * Same conversion as setFromJsonObject for the element at index; populateFromJson calls it
     * once per element, so a setter bound to an array key receives the elements one at a time in
     * order.
     */
    private void setFromJsonArray(Object result, Method method, JSONArray json, int index) {
        try {
            Class<?> parameterType = method.getParameterTypes()[0];
            Log.d("ObjectFactory", parameterType + ":" + json.getString(index));
            if (String.class.equals(parameterType)) {
                method.invoke(result, json.getString(index));
            } else if (boolean.class.equals(parameterType)) {
                method.invoke(result, json.getBoolean(index));
            } else if (int.class.equals(parameterType)) {
                method.invoke(result, json.getInt(index));
            } else if (float.class.equals(parameterType)) {
                method.invoke(result, Float.valueOf(json.getString(index)));
            } else if (double.class.equals(parameterType)) {
                method.invoke(result, json.getDouble(index));
            } else if (long.class.equals(parameterType)) {
                method.invoke(result, json.getLong(index));
            } else {
                Constructor<?> constructor = parameterType.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object child = constructor.newInstance();
                populateFromJson(json.getJSONObject(index), child);
                method.invoke(result, child);
            }
        } catch (Exception e) {
            Log.e("ObjectFactory", e.getMessage(), e);
        }
    }

    /**
     * Keys with no annotated setter are only logged as warnings; a JSONException while walking the
     * keys ends the walk, while conversion errors stay inside the per-field helpers.
     */
    public void populateFromJson(JSONObject json, Object object) {
        try {
            Map<String, Method> methods = findJsonSetters(object.getClass());
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Method method = methods.get(key);
                if (method != null) {
                    // An array value never reaches the setter as a whole; an empty array calls it
                    // zero times.
                    if (json.get(key) instanceof JSONArray) {
                        JSONArray array = json.getJSONArray(key);
                        for (int i = 0; i < array.length(); i++) {
                            setFromJsonArray(object, method, array, i);
                        }
                    } else {
                        setFromJsonObject(object, method, json, key);
                    }
                } else {
                    Log.w("ObjectFactory", key + ":" + json.get(key));
                }
            }
        } catch (JSONException e) {
            Log.e("ObjectFactory", e.getMessage(), e);
        }
    }

    /**
     * Same key matching for query parameters, which all arrive as strings; setters taking any type
     * other than the six simple ones are passed over without a log.
     */
    public void populateFromUri(Uri uri, Object object) {
        try {
            uri.getQueryParameterNames();
            Map<String, Method> methods = findJsonSetters(object.getClass());
            for (String key : uri.getQueryParameterNames()) {
                Method method = methods.get(key);
                if (method != null) {
                    // getQueryParameter gives the first value when a name repeats.
                    setFromString(object, method, uri.getQueryParameter(key));
                } else {
                    Log.w("ObjectFactory", key + ":" + uri.getQueryParameter(key));
                }
            }
        } catch (Exception e) {
            Log.e("ObjectFactory", e.getMessage(), e);
        }
    }

    /**
     * Parses value for the setter's type; boolean is true only for the exact text "true", so
     * "TRUE" or "1" give false, and a non-numeric value for a number type throws and is logged.
     */
    private void setFromString(Object result, Method method, String value) {
        try {
            Class<?> parameterType = method.getParameterTypes()[0];
            if (String.class.equals(parameterType)) {
                method.invoke(result, value);
            } else if (boolean.class.equals(parameterType)) {
                method.invoke(result, "true".equals(value));
            } else if (int.class.equals(parameterType)) {
                method.invoke(result, Integer.parseInt(value));
            } else if (float.class.equals(parameterType)) {
                method.invoke(result, Float.parseFloat(value));
            } else if (double.class.equals(parameterType)) {
                method.invoke(result, Double.parseDouble(value));
            } else if (long.class.equals(parameterType)) {
                method.invoke(result, Long.parseLong(value));
            }
        } catch (Exception e) {
            Log.e("ObjectFactory", e.getMessage(), e);
        }
    }

    /**
     * Only public methods, inherited ones included, are scanned; when two carry the same
     * JsonProperty value, the one met later in getMethods order wins.
     */
    private Map<String, Method> findJsonSetters(Class<?> clazz) {
        Map<String, Method> methods = methodCache.get(clazz);
        if (methods == null) {
            methods = new LinkedHashMap<>();
            Method[] publicMethods = clazz.getMethods();
            for (int i = 0; i < publicMethods.length; i++) {
                Method method = publicMethods[i];
                if (method.isAnnotationPresent(JsonProperty.class)) {
                    JsonProperty property = method.getAnnotation(JsonProperty.class);
                    methods.put(property.value(), method);
                }
            }
            // Cached even when empty, so a class without annotated setters is not scanned again.
            methodCache.put(clazz, methods);
        }
        return methods;
    }
}
