/*
 * Dialog click listener whose onClick performs no action, whatever button index it receives.
 */
package app.review.promotion;

import android.content.DialogInterface;

public class NoOpClickListener implements DialogInterface.OnClickListener {

    public NoOpClickListener(PromotionManager manager) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // noop
    }

}
