/*
 * A dialog in a theme chosen by the caller, whose content is the dialog_progress layout.
 */
package app.widget.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.snap.hi.translator.R;

/**
 * A spinner dialog in the given theme (BaseActivity.showLoading).
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is set in onCreate, so it exists only once the dialog has been created or
        // shown.
        setContentView(R.layout.dialog_progress);
    }
}
