/*
 * Saves SharedPreferences edits asynchronously through apply() when reflection finds it, and
 * otherwise synchronously through commit(). The method is looked up once when the class loads and
 * is shared by every call.
 */
package app.review.promotion;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EditorCompat {

    public static final Method applyMethod;

    static {
        Method apply = null;
        try {
            apply = SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException e) {
            // Ignored
        }
        applyMethod = apply;
    }

    public static void apply(SharedPreferences.Editor editor) {
        try {
            if (applyMethod != null) {
                applyMethod.invoke(editor);
                return;
            }
        } catch (IllegalArgumentException e) {
            // Ignored
        } catch (IllegalAccessException e) {
            // Ignored
        } catch (InvocationTargetException e) {
            // Ignored
        }
        // Reached when apply() was not found or its invocation threw, so the edit is still
        // written.
        editor.commit();
    }
}
