/*
 * Ends a fade on the photo translation screen. When the animation ends, the scroll view is set to
 * GONE, so it takes no space, and the translate button becomes visible.
 */
package app.ui.listener;

import android.animation.Animator;
import android.view.View;

import com.mobile.translator.ui.PhotoTranslationActivity;

import android.animation.AnimatorListenerAdapter;

public class PhotoFadeListener extends AnimatorListenerAdapter {
    public final PhotoTranslationActivity activity;

    public PhotoFadeListener(PhotoTranslationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.scrollView.setVisibility(View.GONE);
        activity.translateButton.setVisibility(View.VISIBLE);
    }
}
