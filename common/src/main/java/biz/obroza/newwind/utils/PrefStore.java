/*
 * Stores values under keys in a named, private SharedPreferences file and writes each put in the
 * background with apply. put uses the typed setter for Long, Integer, Float and Boolean, turns a
 * Bitmap into Base64 PNG text, and stores anything else as String.valueOf. getBitmap reverses the
 * Bitmap case, and getObject returns whatever is stored.
 */
package biz.obroza.newwind.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 以键存取对象的存储, 存在指定名字的 SharedPreferences 文件中; Long、Integer、Float、Boolean 原样取回,
 * Bitmap 存为 PNG 的 Base64 字符串, 其余存为字符串
 */
public class PrefStore {

    private final SharedPreferences preferences;

    private PrefStore(Context context, String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PrefStore getInstance(Context context, String name) {
        // Each call builds a new wrapper, but wrappers with the same name work on the same
        // preferences file.
        return new PrefStore(context, name);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Bitmap) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ((Bitmap) value).compress(Bitmap.CompressFormat.PNG, 100, out);
            editor.putString(key, Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
        } else {
            // A Double or any other object comes back from getObject as its String form, and null
            // is stored as the text "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * 没有该键时为 null
     */
    public Object getObject(String key) {
        // Returns the value as it was stored, so a Bitmap key yields its Base64 string, not a
        // Bitmap.
        return preferences.getAll().get(key);
    }

    /**
     * 没有该键时为 null
     */
    public Bitmap getBitmap(String key) {
        String value = preferences.getString(key, null);
        if (value == null) {
            return null;
        }
        byte[] bytes = Base64.decode(value, Base64.DEFAULT);
        // Returns null when the decoded bytes are not an image that BitmapFactory can read.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
