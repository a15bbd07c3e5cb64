/*
 * Click handler that opens a drawer from its start edge, which is the left side in left-to-right
 * layouts and the right side in right-to-left ones.
 */
package app.ui.listener;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mobile.translator.ui.HomeActivity;

public class DrawerOpenListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final DrawerLayout drawer;

    public DrawerOpenListener(HomeActivity activity, DrawerLayout drawer) {
        this.activity = activity;
        this.drawer = drawer;
    }

    @Override
    public void onClick(View v) {
        drawer.openDrawer(GravityCompat.START);
    }
}
