package app.purchase.ui;

import android.view.View;

import app.bootstrap.AppBootstrap;
import app.translate.main.event.StoreDialogDismissedEvent;

import org.greenrobot.eventbus.EventBus;

public class DismissAndRefreshListener implements View.OnClickListener {

    public final StoreDialog dialog;

    public DismissAndRefreshListener(StoreDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Closes the store, schedules an interstitial and posts a StoreDialogDismissedEvent for subscribers. This
     * closes more than the small dialog's dismiss does.
     */
    @Override public void onClick(View v) {
        dialog.dismissAllowingStateLoss();

        AppBootstrap.scheduleInterstitial();

        EventBus.getDefault().post(new StoreDialogDismissedEvent());
    }
}
