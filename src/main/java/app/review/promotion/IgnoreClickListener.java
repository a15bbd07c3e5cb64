/*
 * Dialog click listener that takes no action for any button it is attached to.
 */
package app.review.promotion;

import android.content.DialogInterface;

public class IgnoreClickListener implements DialogInterface.OnClickListener {

    public IgnoreClickListener(PromotionManager manager) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }

}
