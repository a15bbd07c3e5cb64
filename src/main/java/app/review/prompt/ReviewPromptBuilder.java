/*
 * Builds and shows a custom review-prompt dialog from fields a caller sets directly before calling
 * create. create inflates one layout and fills the title, the message and up to three buttons,
 * hiding each view whose text is null. Each shown button gets a listener that dismisses the dialog
 * and then calls the matching DialogInterface listener taken from this builder at click time. The
 * dialog is already showing when create returns it.
 */
package app.review.prompt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * 评价提示框
 *
 */
public class ReviewPromptBuilder {
    public Context context;

    public boolean cancelable;

    public CharSequence title, message;

    public CharSequence negativeText, neutralText, positiveText;

    public DialogInterface.OnClickListener positiveListener, negativeListener,
        neutralListener;

    public ReviewPromptBuilder(@NonNull Context context) {

        // Dialogs are cancelable unless a caller clears this before create.
        cancelable = true;
        this.context = context;
    }

    public Dialog create() {

        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(cancelable);
        // Skipped when not cancelable; the dialog then ignores back presses and outside touches.
        if (cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }

        LayoutInflater li = LayoutInflater.from(context);
        View layout = li.inflate(ReviewPromptLayouts.review_prompt_dialog, null);

        TextView dTitle = layout.findViewById(ReviewPromptIds.review_prompt_dialog_title);
        // Only null hides the view, so an empty title still leaves a visible blank line.
        if (title != null) {
            dTitle.setText(title);
        } else {
            dTitle.setVisibility(View.GONE);
        }
        TextView dMsg = layout.findViewById(ReviewPromptIds.review_prompt_dialog_message);
        if (message != null) {
            dMsg.setText(message);
        } else {
            dMsg.setVisibility(View.GONE);
        }

        Button dNegativeButton = layout.findViewById(ReviewPromptIds.review_prompt_negative);
        // Null text hides the button and attaches no listener. The listener keeps a reference to
        // this builder, so listener fields set after create still apply.
        if (negativeText != null) {
            dNegativeButton.setText(negativeText);
            dNegativeButton
                .setOnClickListener(new NegativeClickListener(this, dialog));
        } else {
            dNegativeButton.setVisibility(View.GONE);
        }
        Button dNeutralButton = layout.findViewById(ReviewPromptIds.review_prompt_neutral);
        if (neutralText != null) {
            dNeutralButton.setText(neutralText);
            dNeutralButton
                .setOnClickListener(new NeutralClickListener(this, dialog));
        } else {
            dNeutralButton.setVisibility(View.GONE);
        }
        Button dPositiveButton = layout.findViewById(ReviewPromptIds.review_prompt_positive);
        if (positiveText != null) {
            dPositiveButton.setText(positiveText);
            dPositiveButton
                .setOnClickListener(new PositiveClickListener(this, dialog));
        } else {
            dPositiveButton.setVisibility(View.GONE);
        }

        dialog.setContentView(layout);

        // Shown here, so callers only keep the returned dialog, for example to dismiss it.
        dialog.show();
        return dialog;
    }
}
