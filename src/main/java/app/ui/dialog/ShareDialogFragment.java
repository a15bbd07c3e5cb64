/*
 * Bottom sheet that lets the user choose PNG or PDF sharing. The choice is reported through
 * clickListener as which code 1 or 2, and every button then closes the sheet. The window is pinned
 * to the bottom edge at full width and content height.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.snap.hi.translator.R;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set by the caller before a tap. When null, the choice is dropped and the sheet just closes.
     * The DialogInterface argument it receives is always null, so listeners can rely only on the
     * which code.
     */
    public DialogInterface.OnClickListener clickListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_BottomSheet);
        dialog.setContentView(R.layout.layout_bottom_dialog_share_doc);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Width and height are changed on the window's attributes and written back with
        // setAttributes so that the bottom gravity and full width take effect.
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.gravity = Gravity.BOTTOM;
        attr.width = LinearLayout.LayoutParams.MATCH_PARENT;
        attr.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attr);

        View btnPng = dialog.findViewById(R.id.btn_png);
        View btnPdf = dialog.findViewById(R.id.btn_pdf);
        btnPng.setOnClickListener(this);
        btnPdf.setOnClickListener(this);
        dialog.findViewById(R.id.cancel).setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_png:
                if (clickListener != null) {
                    // Code 1 means PNG and code 2 below means PDF.
                    clickListener.onClick(null, 1);
                }
                // dismissAllowingStateLoss lets the sheet close even after the host's state has
                // been saved, where a plain dismiss would throw.
                dismissAllowingStateLoss();
                break;
            case R.id.btn_pdf:
                if (clickListener != null) {
                    clickListener.onClick(null, 2);
                }
                dismissAllowingStateLoss();
                break;
            case R.id.cancel:
                dismissAllowingStateLoss();
                break;
        }
    }
}
