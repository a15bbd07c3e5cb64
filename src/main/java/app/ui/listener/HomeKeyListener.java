package app.ui.listener;

import android.view.KeyEvent;
import android.view.View;

import com.mobile.translator.ui.HomeActivity;

public class HomeKeyListener implements View.OnKeyListener {
    public final HomeActivity activity;

    public HomeKeyListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter acts like back, once, on its key-up. Returning false still lets the view handle
        // the key.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            activity.onBackPressed();
        }
        return false;
    }
}
