/*
 * Shows a transparent-background progress dialog from layout_progress_saving whose image spins
 * while the dialog is visible. show starts a linear, endlessly repeating 1.4-second rotation each
 * time it is called, and dismiss cancels and drops it. The user can cancel by back press or by
 * touching outside.
 */
package app.ui.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.snap.hi.translator.R;

public class SavingProgressDialog extends AlertDialog {

    public ImageView imageView;

    public TextView mMessageView;
    public ObjectAnimator mAnimator;

    public SavingProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // The null check covers a dismiss that comes without a prior show or after an earlier
        // dismiss.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_progress_saving);

        mMessageView = findViewById(R.id.message);
        if (mMessageView != null) {
            if (!TextUtils.isEmpty(null)) {
                mMessageView.setText(null);
            }
        }

        // Rotated by the animator that show builds.
        imageView = findViewById(R.id.progress);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(true);
        setCancelable(true);

    }

    @Override
    public void show() {
        super.show();

        // The animator is built after super.show because the first show runs onCreate, which is
        // what assigns imageView.
        mAnimator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimator.setDuration(1400);
        mAnimator.start();
    }
}
