/*
 * Saves the changes held in a SharedPreferences.Editor. The static initializer looks up
 * Editor.apply once by reflection, and applyPreferences calls it when it was found.
 */
package app.update;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferencesApplier {
	/**
	 * The SharedPreferences API offers a non-blocking
	 * {@link SharedPreferences.Editor#apply()}.
	 */
	public static final Method applyMethod;

	static {
		Method sApply;
		try {
			sApply = SharedPreferences.Editor.class.getMethod("apply");
		}
		catch (final NoSuchMethodException unused) {
			sApply = null;
		}
		applyMethod = sApply;
	}

	public static void applyPreferences(SharedPreferences.Editor editor) {
		boolean applied = false;
		try {
			if (applyMethod != null) {
				applyMethod.invoke(editor);
				applied = true;
			}
		}
		catch (IllegalArgumentException e) {
			// pass
		}
		catch (IllegalAccessException e) {
			// pass
		}
		catch (InvocationTargetException e) {
			// pass
		}

		// Reached when apply was never found or its reflective call threw, so the edits are still
		// written, here with the blocking commit.
		if (!applied) {
			editor.commit();
		}
	}
}
