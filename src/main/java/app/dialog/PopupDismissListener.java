/*
 * Restores the host activity's window alpha to 1.0 when an ItemActionPopup closes, undoing its
 * constructor's dimming.
 */
package app.dialog;

import android.app.Activity;
import android.widget.PopupWindow;

public class PopupDismissListener implements PopupWindow.OnDismissListener {
	public final ItemActionPopup popup;
	public PopupDismissListener(ItemActionPopup popupWindow){
		this.popup=popupWindow;
	}
	@Override
	public void onDismiss() {
		popup.setWindowAlpha((Activity)popup.context,1.0f);
	}
}
