/*
 * Static factories that return a standard Toast for a message and a duration.
 */
package toast.view.core;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's message toasts (the one ToastHelper of the app). withIcon asks for the success icon, which a
 * plain Toast does not draw.
 */
public class ToastHelper {

    public static Toast makeText(Context context, String message, int duration, boolean withIcon) {
        // The Toast is only created here; the caller must still call show().
        return Toast.makeText(context, message, duration);
    }

    public static Toast makeSuccess(Context context, String message, int duration, boolean withIcon) {
        return makeText(context, message, duration, withIcon);
    }
}
