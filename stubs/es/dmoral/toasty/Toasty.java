/*
 * Replacement for the Toasty toast library (es.dmoral.toasty.Toasty, JitPack only, not served by a registry):
 * error / success toasts as this app calls them, made as real android.widget.Toast messages (the caller shows them),
 * and Toasty.Config, where the app sets the typeface and text size those toasts use.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {

    private static final int ERROR_COLOR = Color.parseColor("#D50000");
    private static final int SUCCESS_COLOR = Color.parseColor("#388E3C");

    private static Typeface currentTypeface;
    private static int currentTextSize;

    private Toasty() {
    }

    /**
     * No icon, whereas the library's error toast shows one by default.
     */
    public static Toast error(Context context, CharSequence message, int duration) {
        return make(context, message, duration, ERROR_COLOR);
    }

    /** withIcon is accepted for the library's signature; the toast carries no icon. */
    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, SUCCESS_COLOR);
    }

    /** A text toast; once Config was applied, its text view takes that typeface and size on a coloured ground. */
    private static Toast make(Context context, CharSequence message, int duration, int color) {
        Toast toast = Toast.makeText(context, message, duration);
        // Until Config.apply() has set a typeface or size, this is the plain system toast with no
        // colour; the library always draws its own coloured layout.
        if (currentTypeface != null || currentTextSize > 0) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(color);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            text.setPadding(padding, padding / 2, padding, padding / 2);
            if (currentTypeface != null) {
                text.setTypeface(currentTypeface);
            }
            if (currentTextSize > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTextSize);
            }
            toast.setView(text);
        }
        return toast;
    }

    /** Toast style: getInstance() starts from the current style, the setters change it, apply() makes it current. */
    public static class Config {
        private Typeface typeface = currentTypeface;
        private int textSize = currentTextSize;

        private Config() {
        }

        public static Config getInstance() {
            return new Config();
        }

        public Config setToastTypeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Config setTextSize(int sizeInSp) {
            this.textSize = sizeInSp;
            return this;
        }

        public void apply() {
            currentTypeface = typeface;
            currentTextSize = textSize;
        }
    }
}
