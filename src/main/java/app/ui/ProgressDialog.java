/*
 * Spinner dialog with a message view and a progress image that turns while the dialog is shown.
 * onCreate sets the layout and a transparent window background, and allows cancelling by back
 * press or an outside touch. show starts the rotation and dismiss stops it.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.snap.hi.translator.R;

public class ProgressDialog extends AlertDialog {
    public TextView messageView;
    public ImageView progressView;
    public ObjectAnimator rotationAnimator;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_progress_dialog);
        // The message view is looked up but keeps the text from the layout.
        messageView = this.findViewById(R.id.message);
        if (messageView != null && !TextUtils.isEmpty(null)) {
            messageView.setText(null);
        }
        progressView = this.findViewById(R.id.progress);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    @Override
    public void show() {
        super.show();
        // Each show cancels the animator of an earlier show and creates a new one: one linear turn
        // every 1400 ms, repeating until dismiss cancels it.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        // progressView is set in onCreate, which the framework runs during the first show, before
        // this line.
        rotationAnimator = ObjectAnimator.ofFloat(progressView, "rotation", 0.0f, 360.0f);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setDuration(1400);
        rotationAnimator.start();
    }

    @Override
    public void dismiss() {
        // Cancelling and clearing the animator here keeps the infinite rotation from outliving the
        // dialog; the next show builds a fresh one.
        super.dismiss();
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
    }
}
