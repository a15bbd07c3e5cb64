/*
 * Click handler for the neutral button. It dismisses the dialog first, then forwards to the
 * builder's neutralListener, read at click time, with button index 0.
 */
package app.review.prompt;

import android.app.Dialog;
import android.view.View;

/**
 * 中性按钮点击事件
 *
 */
public class NeutralClickListener implements View.OnClickListener {
    public final ReviewPromptBuilder builder;
    public final Dialog dialog;

    public NeutralClickListener(ReviewPromptBuilder builder, Dialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (builder.neutralListener != null) {
            builder.neutralListener.onClick(dialog, 0);
        }
    }
}
