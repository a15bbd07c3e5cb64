/*
 * Detects the soft keyboard opening and closing by watching the visible height of the activity
 * window on each global layout. The first reading only records a baseline. Later readings act only
 * when the height changes by more than 200 px. A drop, say from 1800 to 1000, means the keyboard
 * opened: the close-keyboard bar shows and the ad area becomes invisible. A rise reverses this.
 * Changes of 200 px or less leave previousHeight as it was, so small shifts add up against the
 * last large one. Actions need a listener, which must be a PhotoTranslationActivity. They are
 * skipped while its recognize container is visible, though the height is still updated.
 */
package app.ui.support;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.mobile.translator.ui.PhotoTranslationActivity;

public class SoftKeyboardWatcher {
    public KeyboardListener listener;
    public View rootView;
    public int previousHeight;

    public SoftKeyboardWatcher(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootView.getWindowVisibleDisplayFrame(rect);
                int currentHeight = rect.height();
                if (previousHeight == 0) {
                    previousHeight = currentHeight;
                    return;
                }
                if (previousHeight != currentHeight) {
                    if (previousHeight - currentHeight > 200) {
                        if (listener != null) {
                            PhotoTranslationActivity photoActivity = (PhotoTranslationActivity) listener;
                            if (photoActivity.recognizeContainer.getVisibility() != View.VISIBLE) {
                                photoActivity.closeKeyboardContainer.setVisibility(View.VISIBLE);
                                if (photoActivity.adContainer != null) {
                                    photoActivity.adContainer.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        previousHeight = currentHeight;
                    } else if (currentHeight - previousHeight > 200) {
                        if (listener != null) {
                            PhotoTranslationActivity photoActivity = (PhotoTranslationActivity) listener;
                            if (photoActivity.recognizeContainer.getVisibility() != View.VISIBLE) {
                                photoActivity.closeKeyboardContainer.setVisibility(View.GONE);
                                if (photoActivity.adContainer != null) {
                                    photoActivity.adContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        previousHeight = currentHeight;
                    }
                }
            }
        });
    }

    public interface KeyboardListener {

    }

}
