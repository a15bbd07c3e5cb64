/*
 * Builds a full-width confirmation dialog pinned to the bottom of the screen. Its delete and
 * cancel buttons both route to onClick; only delete forwards to clickListener, and either button
 * dismisses the dialog.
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

/**
 * Bottom sheet that confirms a removal. Confirming calls clickListener with which = 1 and a null dialog;
 * cancel only dismisses.
 */
public class DeleteDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Optional; when it is null, delete only dismisses, just like cancel.
     */
    public DialogInterface.OnClickListener clickListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_BottomSheet);
        dialog.setContentView(R.layout.layout_bottom_dialog_delete_page);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // BOTTOM gravity, MATCH_PARENT width and WRAP_CONTENT height place the sheet at the
        // screen's lower edge, at full width and at the height of its content.
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.gravity = Gravity.BOTTOM;
        attr.width = LinearLayout.LayoutParams.MATCH_PARENT;
        attr.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Writing the attributes back to the window is what applies the changes made to attr.
        window.setAttributes(attr);

        dialog.findViewById(R.id.btn_delete).setOnClickListener(this);
        dialog.findViewById(R.id.cancel).setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_delete && clickListener != null) {
            clickListener.onClick(null, 1);
        }
        // Allowing state loss avoids an IllegalStateException when the click arrives after the
        // host has saved its state.
        dismissAllowingStateLoss();
    }
}
