/*
 * Click handler for the positive button. It dismisses the dialog first, then forwards to the
 * builder's positiveListener, read at click time, with button index 0.
 */
package app.review.prompt;

import android.app.Dialog;
import android.view.View;

/**
 * 积极按钮点击事件
 *
 */
public class PositiveClickListener implements View.OnClickListener {
    public final ReviewPromptBuilder builder;
    public final Dialog dialog;

    public PositiveClickListener(ReviewPromptBuilder builder, Dialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (builder.positiveListener != null) {
            builder.positiveListener.onClick(dialog, 0);
        }
    }
}
