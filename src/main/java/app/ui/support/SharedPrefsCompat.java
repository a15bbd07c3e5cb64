/*
 * Saves SharedPreferences edits through Editor.apply when the runtime has it, looked up once by
 * reflection in the static initializer. Otherwise it uses the synchronous commit. A reflection or
 * invocation error also falls back to commit, so each call ends in apply or commit.
 */
package app.ui.support;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefsCompat {
    public static final Method applyMethod;

    static {
        Method temp = null;
        try {
            temp = SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException unused) {
        }
        applyMethod = temp;
    }

    public static void applyPrefs(SharedPreferences.Editor editor) {
        try {
            Method method = applyMethod;
            if (method != null) {
                method.invoke(editor, new Object[0]);
                return;
            }
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException unused) {
        }
        editor.commit();
    }
}
