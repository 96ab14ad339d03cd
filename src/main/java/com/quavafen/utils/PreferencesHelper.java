/*
 * Reads and writes values in named SharedPreferences files through one lazily created instance.
 * Reads run at once on the calling thread and fall back to a fixed default. Each write takes a
 * fresh editor from the named file, makes its change, and hands the commit to a single background
 * thread, so commits run one at a time in the order requested. A change only lands when its queued
 * commit runs, so a read made straight after a put can still see the old value.
 */
package com.quavafen.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreferencesHelper {

    private static PreferencesHelper instance = null;
    /**
     * This holds only the latest editor, since each write replaces it. The queued commit uses the
     * editor passed to commitAsync, not this field.
     */
    private SharedPreferences.Editor editor;

    //tag
    private final String tag = PreferencesHelper.class.toString();

    /**
     * With one worker thread, a put followed by clearPreferences on the same file commits in that
     * order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private PreferencesHelper() {

    }

    public static PreferencesHelper getInstance() {
        if (instance == null) {
            synchronized (PreferencesHelper.class) {
                if (instance == null) {
                    instance = new PreferencesHelper();
                }
            }
        }
        return instance;
    }

    /**
     * pairs is read only when cxt is non-null, and then it must not be null. The suppression
     * covers ArrayMap, which needs API 19.
     */
    @SuppressLint("NewApi")
    public void putAll(Context cxt, String fileName, ArrayMap<String, String> pairs) {
        if (cxt != null) {
            editor = cxt.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
            for (int i = 0; i < pairs.size(); i++) {
                editor.putString(pairs.keyAt(i), pairs.valueAt(i));
            }
            commitAsync(editor);
        }
    }

    public String getString2(Context cxt, String fileName, String key) {
        String value = "";

        // Unlike the other getters, this one also returns the empty default for an empty file name
        // or key, without opening any preferences.
        if (cxt != null && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(key)) {
            SharedPreferences preferences = cxt.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            value = preferences.getString(key, "");
        }

        return value;
    }

    public boolean getBoolean2(Context cxt, String fileName, String key) {
        boolean value = false;
        if (cxt != null) {
            SharedPreferences preferences = cxt.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            value = preferences.getBoolean(key, false);
        }
        return value;
    }

    public void putString(Context cxt, String fileName, String key, String value) {
        if (cxt != null) {
            editor = cxt.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            commitAsync(editor);
        }
    }

    public void putBoolean(Context cxt, String fileName, String key, boolean value) {
        if (cxt != null) {
            editor = cxt.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, value);
            commitAsync(editor);
        }
    }

    public void putInt(Context cxt, String fileName, String key, int value) {
        if (cxt != null) {
            editor = cxt.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
            editor.putInt(key, value);
            Log.e(tag, key + "value " + value + "fileName " + fileName);
            commitAsync(editor);
        }
    }

    public int getInt2(Context context, String fileName, String key) {
        // It gives -1 when there is no context or the key is absent. The lookup and its result are
        // also logged at error level.
        int value = -1;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            value = preferences.getInt(key, -1);
            Log.e(tag, "获取版本信息 fileName  " + fileName + "key " + key + "result " + value);
        }
        return value;
    }

    public void putLong(Context cxt, String fileName, String key, long value) {
        if (cxt != null) {
            editor = cxt.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
            editor.putLong(key, value);
            commitAsync(editor);
        }
    }

    public long getLong2(Context cxt, String fileName, String key) {
        // -1 comes back only when there is no context. With a context, getLong's default of 0
        // applies, so a key never set returns 0, not -1.
        long value = -1;
        if (cxt != null) {
            SharedPreferences preferences = cxt.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            value = preferences.getLong(key, 0l);
        }
        return value;
    }

    public void clearPreferences(Context context, String fileName) {
        if (context != null) {
            Log.e(tag, "" + fileName);
            editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
            editor.clear();
            commitAsync(editor);
        }
    }

    /**
     * commit writes to disk on the executor thread, and its boolean result is dropped, so callers
     * are never told of a failed write.
     */
    private void commitAsync(final SharedPreferences.Editor prefsEditor) {
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    prefsEditor.commit();
                }
            });
        }
    }

    public void openPreferences(Context context, String fileName) {
        if (context != null) {
            // The result is discarded. The call only has getSharedPreferences open the named file
            // ahead of later reads.
            if (!TextUtils.isEmpty(fileName)) {
                context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            }
        }
    }

}
