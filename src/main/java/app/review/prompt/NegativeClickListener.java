/*
 * Click handler for the prompt's negative button. It dismisses the dialog, then calls the
 * builder's negativeListener if one is set, passing 0 as the button index. The listener is read at
 * click time, so it can be changed after create.
 */
package app.review.prompt;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 消极按钮点击事件
 *
 */
public class NegativeClickListener implements View.OnClickListener {
    public final ReviewPromptBuilder builder;
    public final Dialog dialog;

    public NegativeClickListener(ReviewPromptBuilder builder, Dialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (builder.negativeListener != null) {
            builder.negativeListener.onClick(dialog, 0);
        }
    }
}
