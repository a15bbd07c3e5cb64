/*
 * Exposes the dialog's layout resource id as a constant that other code can refer to.
 */
package app.billing;

import com.snap.hi.translator.R;

/**
 * Layout of the "Google purchase unavailable" dialog.
 */
public class LayoutIds {
    public static final int layout_simple_iap_dialog = R.layout.simple_iap_dialog;
}
