/*
 * Wraps one private SharedPreferences file with reads that accept whatever type a key was stored
 * as. setValue picks the put method from the runtime type of the value, and the getters convert
 * back, parsing text when the stored value is not already a number or boolean. Subclasses build
 * their own fields on getValue and setValue.
 */
package net.caltano.conf;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * A store of values in one SharedPreferences file. Doubles are kept as their text, since
 * SharedPreferences has no double type.
 */
public class PrefModel {
    /**
     * The application context, so a model held in a static field does not hold on to an activity.
     */
    protected final Context context;
    private final SharedPreferences preferences;

    public PrefModel(Context context, String name) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value only when the key has none yet.
     */
    public void initValue(String key, Object value) {
        if (!preferences.contains(key)) {
            setValue(key, value);
        }
    }

    /**
     * Reads through getAll, so any stored type comes back as its own boxed object, and null when
     * the key is absent.
     */
    public Object getValue(String key) {
        return preferences.getAll().get(key);
    }

    /**
     * Stores a value of its own type; null removes the key.
     */
    @SuppressWarnings("unchecked")
    public void setValue(String key, Object value) {
        // Every call applies its own edit; apply updates the in-memory values at once and writes
        // to disk in the background, so a getValue right after already sees the new value.
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            // The set's elements must be Strings, as putStringSet stores only string sets.
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Anything else, a Double included, is stored as its toString text, e.g. 1.5 as "1.5",
            // which getDouble parses back.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * The stored number, or null when the key has none or holds no number.
     */
    public Integer getInt(String key) {
        Object value = getValue(key);
        if (value instanceof Number) {
            // A stored float or long is narrowed: 2.7f gives 2.
            return ((Number) value).intValue();
        }
        try {
            // Text is parsed, so "12" gives 12, while "1.5" or "abc" give null.
            return value == null ? null : Integer.valueOf(value.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getInt(String key, int defValue) {
        Integer value = getInt(key);
        return value == null ? defValue : value;
    }

    public long getLong(String key, long defValue) {
        Object value = getValue(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            // Text that is not a whole number falls back to defValue, as does an absent key.
            return value == null ? defValue : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public double getDouble(String key) {
        Object value = getValue(key);
        try {
            // An absent key and text that is not a number both give 0, so a stored 0 cannot be
            // told apart from a missing value.
            return value == null ? 0d : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    /**
     * A stored boolean, or text "true" or "1".
     */
    public boolean getBoolean(String key, boolean defValue) {
        Object value = getValue(key);
        if (value == null) {
            return defValue;
        }
        // Text is compared exactly, so "TRUE" or "yes" read as false.
        return value instanceof Boolean ? (Boolean) value : "true".equals(value.toString()) || "1".equals(value.toString());
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
