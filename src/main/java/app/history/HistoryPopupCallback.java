/*
 * Holds the fragment, popup type and row position chosen in showPopup, so popup actions such as
 * renaming know which record to act on.
 */
package app.history;

import app.dialog.ItemActionPopup;

public class HistoryPopupCallback implements ItemActionPopup.PopupCallback {
    public final HistoryFragment fragment;
    public final int type;
    public final int position;

    public HistoryPopupCallback(HistoryFragment fragment, int type, int position) {
        this.fragment = fragment;
        this.type = type;
        this.position = position;
    }
}
