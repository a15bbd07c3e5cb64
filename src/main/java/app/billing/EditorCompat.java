/*
 * Looks up SharedPreferences.Editor.apply by reflection once, when the class loads, and keeps null
 * if the method is absent. applyOrCommit saves through apply when it was found, and falls back to
 * the synchronous commit when it was not found or when invoking it throws.
 */
package app.billing;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Saves SharedPreferences edits with apply() when it is available, otherwise with commit().
 */
public class EditorCompat {

    public static final Method applyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        try {
            Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
            return cls.getMethod("apply");
        } catch (NoSuchMethodException ex) {
            // ignore
        }
        return null;
    }

    public static void applyOrCommit(SharedPreferences.Editor editor) {
        try {
            if (applyMethod != null) {
                applyMethod.invoke(editor);
                return;
            }
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ex) {
            // ignore
        }
        editor.commit();
    }

}
